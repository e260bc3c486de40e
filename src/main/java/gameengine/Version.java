/*
 * Holds the engine version string in a public, mutable static field.
 */
package gameengine;

/**
 * 版本号
 */
public class Version {
    /** 版本代码 */
    public static String VERSION = "0.9.3";

    public Version() {
    }
}
