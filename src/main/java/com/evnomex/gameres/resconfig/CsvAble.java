/*
 * Loads CSV tables into subclass-owned data. Each loader clears the subclass, opens the file and
 * passes every parsed record, with its index from 0, to an abstract readLine that subclasses
 * implement to fill their own maps and lists. The three FileHandle loaders skip a leading UTF-8
 * byte-order mark and catch every exception, returning false. loadExternalFile reads a plain
 * java.io file instead. writeFile turns a two-dimensional string array back into CSV.
 */
package com.evnomex.gameres.resconfig;

import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.evnomex.VersionManager;

import gameengine.GmEnter;
import gameengine.files.FileHandle;
import gameengine.files.Files;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

public abstract class CsvAble {
    /**
     * Bytes of the UTF-8 byte-order mark. The FileHandle loaders compare a file's first three
     * bytes with them; loadExternalFile does not check for them.
     */
    public static final byte UTF8HADER1 = (byte)0xEF;
    public static final byte UTF8HADER2 = (byte)0xBB;
    public static final byte UTF8HADER3 = (byte)0xBF;
	/**
	 * 根据索引读csv表格
	 */
	public boolean loadFile(String fileName,KeyIndex key) {
        // Clearing first makes a reload replace the old table. If a later record throws, the rows
        // read before it stay in place and the method returns false.
        clear();

        // The file opens as Internal by default, and as an Absolute path when
        // VersionManager.cfgIsUpdate is set.
        Files.FileType fileType = Files.FileType.Internal;
        if(VersionManager.cfgIsUpdate == true)
            fileType = Files.FileType.Absolute;
		FileHandle file = GmEnter.files.getFileHandle(fileName, fileType);
		InputStream stream = null;
		try {
            //打开文件存在BOM的情况
            stream = file.read();
            byte[] buf = new byte[3];
            // A file shorter than three bytes leaves zeros in buf, and zeros never match the mark.
            stream.read(buf,0,buf.length);
            // Without the mark, reset() asks the stream to return to its mark so the three bytes
            // are parsed as data. If the stream cannot reset, the IOException reaches the catch
            // and the load returns false.
            if (buf[0]!=UTF8HADER1||buf[1]!=UTF8HADER2||buf[2]!=UTF8HADER3) {
                stream.reset();
            }

			InputStreamReader read = new InputStreamReader(stream,"utf-8");
			CSVReader reader = new CSVReader(read);
			String[] nextLine;
			int lineNum = 0;
			// Records are numbered from 0, so subclasses can single out the first record. A quoted
			// cell that spans lines still counts as one record.
			while ((nextLine = reader.readNext()) != null) {
				readLine(lineNum, nextLine, key);
				lineNum++;
			}
			read.close();
		} catch (Exception ex) {
            Log.e("guhu","csv load fail 2 ......");
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

    /**
     * 普通读csv表格
     */
    public boolean loadFile(String fileName) {
        // Same steps as the keyed overload, but records go to the two-argument readLine.
        // Subclasses that build key tables only in the keyed overload get none here.
        clear();
        Files.FileType fileType = Files.FileType.Internal;
        if(VersionManager.cfgIsUpdate == true)
            fileType = Files.FileType.Absolute;
        FileHandle file = GmEnter.files.getFileHandle(fileName, fileType);
        InputStream stream = null;
        try {
            //打开文件存在BOM的情况
            stream = file.read();
            byte[] buf = new byte[3];
            stream.read(buf, 0, buf.length);
            if (buf[0]!=UTF8HADER1||buf[1]!=UTF8HADER2||buf[2]!=UTF8HADER3) {
                    stream.reset();
            }
            InputStreamReader read = new InputStreamReader(stream,"utf-8");
            CSVReader reader = new CSVReader(read);
            String[] nextLine;
            int lineNum = 0;
            while ((nextLine = reader.readNext()) != null) {
                readLine(lineNum, nextLine);
                lineNum++;
            }
			read.close();
        } catch (Exception ex) {
            Log.e("guhu","csv load fail 1 ......");
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 读取内部的csv表格
     */
    public boolean loadInternalFile(String fileName) {
        // Always opens the file as Internal, whatever VersionManager.cfgIsUpdate says.
        clear();
        FileHandle file = GmEnter.files.getFileHandle(fileName, Files.FileType.Internal);
        InputStream stream = null;
        try {
            //打开文件存在BOM的情况
            stream = file.read();
            byte[] buf = new byte[3];
            stream.read(buf,0,buf.length);
            if (buf[0]!=UTF8HADER1||buf[1]!=UTF8HADER2||buf[2]!=UTF8HADER3) {
                    stream.reset();
            }
            InputStreamReader read = new InputStreamReader(stream,"utf-8");
            CSVReader reader = new CSVReader(read);
            String[] nextLine;
            int lineNum = 0;
            while ((nextLine = reader.readNext()) != null) {
                readLine(lineNum, nextLine);
                lineNum++;
            }
			read.close();
        } catch (Exception ex) {
            Log.e("guhu","csv load fail ......");
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 读取外部csv文件
     */
    public boolean loadExternalFile(String fileName)
    {
        // A missing file returns false before clear(), so earlier data stays. FileReader uses the
        // platform charset with no mark check, and only IOExceptions are caught, so parse errors
        // from readLine reach the caller.
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }

        clear();
        try {
            CSVReader reader = new CSVReader(new FileReader(fileName));
            String[] nextLine;
            int lineNum = 0;
            try {
                while ((nextLine = reader.readNext()) != null) {
                    readLine(lineNum, nextLine);
                    lineNum++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

	public boolean writeFile(String fileName, Writer writer) {
		return false;
	}

    /**
     * Writes each row of content as one CSV record, replacing any existing file. It returns false
     * only when opening, writing or closing throws an IOException; a null content throws uncaught.
     */
    public boolean writeFile(String fileName, String[][] content) {
        try {
            BufferedWriter bufWr = new BufferedWriter(new FileWriter(
                    fileName));
            CSVWriter write = new CSVWriter(bufWr);
            for (int i = 0; i < content.length; i++) {
                write.writeNext(content[i]);
            }
            bufWr.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 子类用键值读csv行
     */
    protected abstract void readLine(int lineIndex, String[] tokens,
                                     KeyIndex key);

    /**
     * 子类用索引读csv行
     */
    protected abstract void readLine(int lineIndex, String[] tokens);

    /**
     * 清理内部数据
     */
    protected abstract void clear();
}
