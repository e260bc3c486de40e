/*
 * Static slots for the engine's services, shared by all code; Game reads graphics from here, so it
 * must be assigned before screens render.
 */
package gameengine;

import gameengine.audio.Audio;
import gameengine.files.Files;
import gameengine.graphics.GmGraphics;
import gameengine.graphics.GmTextureFactory;
import gameengine.input.Input;

/* 统一管理引擎的接口
 * 
 */
public class GmEnter {
	public static Application app;
	public static GmTextureFactory texturefac;
	public static GmGraphics graphics;
	public static Audio audio;
	public static Input input;
	public static Files	files;
}
