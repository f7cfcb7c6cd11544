/*
 * Reads, writes, copies, moves and deletes files on the local file system, reporting most failures
 * as a false return logged through TraceLog instead of throwing. The string reader decodes the
 * bytes from the byte reader with a caller-given charset, and deletion walks a directory
 * depth-first, removing its entries before the directory itself. Instances hold no fields, so
 * calls need no order.
 */
package com.valbedor.util.file;

import com.valbedor.util.log.TraceLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件操作工具类
 * 
 */

public class FileOperUtil {

	/**
	 * 读文件，返回byte字节类型的文件内容
	 * 
	 * @param filepath
	 *            文件绝对路径
	 * @return byte[] 文件内容
	 * @exception IOException

	 */

	public byte[] readFile(String filepath) throws IOException {
		// 返回的文件内容
		byte[] result;
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				filepath));
		try {
			// The buffer is sized from available() and filled by one read call; an empty file
			// gives a zero-length array.
			result = new byte[bis.available()];
			bis.read(result);
		} finally {
			bis.close();
		}
		return result;
	}

	public String readFile(String filepath, String code) throws IOException {
		byte[] b = readFile(filepath);
		if (b != null) {
			// An unknown charset name throws UnsupportedEncodingException, which is an IOException
			// and reaches the caller.
			return new String(b, code);
		}
		return null;
	}

	public boolean writeFile(String filepath, byte[] bytes) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(filepath));
			try {
				bos.write(bytes);
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			TraceLog.error("com.valbedor.ora.util.FileAccessUtil.java",
					"写文件出错，出错信息[" + e.getMessage() + "]");
			return false;
		}
		return true;
	}

	public boolean writeFile(String filepath, String info) {
		BufferedWriter out = null;
		try {
			// 向文件中写数据
			TraceLog.debug(this, "文件名称＝[" + filepath + "].");
			out = new BufferedWriter(new FileWriter(filepath));
			out.write(info);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Because this return sits in finally, a flush or close failure yields false even
			// after a successful write.
			try {
				if (out != null) {
					// 将内容刷到文件中
					out.flush();
					// 关闭输出流
					out.close();
				}
			} catch (Exception e) {
				TraceLog.logStackTrace(this, e);
				return false;
			}
		}
		return true;
	}

	public boolean deleteFile(String delpath) throws FileNotFoundException,
			IOException {
		try {
			File file = new File(delpath);
			//如果不是目录删除它
			if (!file.isDirectory()) {
				TraceLog.debug(this, delpath + " is not a dir..");
				return file.delete();
			} else if (file.isDirectory()) {
				TraceLog.debug(this, delpath + " is a dir..");
				String[] filelist = file.list();
				// Children go first because File.delete fails on a non-empty directory; their
				// results are ignored and only the final delete decides the return value.
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + File.separator
							+ filelist[i]);
					if (!delfile.isDirectory()) {
						TraceLog.debug(this, "file absolutepath="
								+ delfile.getAbsolutePath());
						delfile.delete();
					} else if (delfile.isDirectory()) {
						deleteFile(delpath + File.separator + filelist[i]);
					}
				}
				return file.delete();
			}
		} catch (FileNotFoundException e) {
			TraceLog.logStackTrace(this, e);
		}
		return true;
	}

	public boolean copyFile(String fromPath, String toPath) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			int byteread = 0;
			// Only byteread bytes are written per pass, so a last partial 4096-byte chunk is
			// copied without padding.
			byte[] buffer = new byte[4096];
			File oldfile = new File(fromPath);
			// A missing source returns false before toPath is opened, so no destination file is
			// created.
			if (oldfile.exists()) {
				bis = new BufferedInputStream(new FileInputStream(fromPath));
				bos = new BufferedOutputStream(new FileOutputStream(toPath));
				while ((byteread = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, byteread);
				}
			} else {
				TraceLog.error(this, "源文件不存在.fromPath:" + fromPath);
				return false;
			}
		} catch (Exception e) {
			TraceLog.error(this, "复制单个文件操作出错.fromPath=" + fromPath
					+ ",toPath:" + toPath);
			TraceLog.logStackTrace(this, e);
			return false;
		} finally {
			// Both streams are closed here; a close failure turns the result into false.
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (Exception e) {
				TraceLog.logStackTrace(this, e);
				return false;
			}
		}
		return true;
	}

	public boolean moveFile(String sf, String df) {
		File fromFile = new File(sf);
		File toFile = new File(df);
		// Returns renameTo's result directly, with no logging on failure.
		return fromFile.renameTo(toFile);
	}

	public static void main(String[] args) throws Exception {

		String file = "E:\\myfolder\\2htm";
		FileOperUtil f = new FileOperUtil();
		// Copies a file, then renames the copy and prints whether the rename succeeded.
		f
				.copyFile(
						"E:/MyFolder/发布日志/ora示例（缓冲报文）/sql.txt",
						"E:/MyFolder/发布日志/ora示例（缓冲报文）/2.txt");
		System.out
				.println(f
						.moveFile(
								"E:/MyFolder/发布日志/ora示例（缓冲报文）/2.txt",
								"E:/MyFolder/发布日志/ora示例（缓冲报文）/3.txt"));

	}
}
