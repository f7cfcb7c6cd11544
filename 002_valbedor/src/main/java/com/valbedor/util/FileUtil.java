package com.valbedor.util;

import com.valbedor.util.log.TraceLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * FileUtil.java
 *
 * 说明：此文件为文件操作类;
 */
public class FileUtil {
    /**
     * Read once at class load. This is null when the file.encoding property is unset.
     */
    public static final String SYSTEM_DEFAULT_ENCODING = System.getProperty(
            "file.encoding"); // 系统默认编码

    /**
     * Falls back to "\n" when the line.separator property is absent.
     */
    public static final String LINE_SEPARATOR = System.getProperty(
            "line.separator", "\n");

    /**
     * This 5 KB value sets the reader buffer, the read chunk and the initial output capacity in
     * read, and the output buffer in both byte-copy methods.
     */
    private static final int AVERAGE_TXT_FILE_SIZE = 5 * 1024;

    /**
     * Holds static helpers only, so it cannot be instantiated.
     */
    private FileUtil() {
    }

    /**
     * removes a file.
     *
     * @param file file 文件路径+文件名称
     *
     * @return boolean 删除是否成功 成功为true;否则为false
     */
    public static boolean delete(String file) {
        return delete(new File(file));
    }

    /**
     * removes a file.
     *
     * @param f 要删除的文件
     *
     * @return boolean 删除是否成功 成功为true;否则为false;
     */
    public static boolean delete(File f) {
        // Returns false, with no exception, when the file is missing or cannot be removed.
        return f.delete();
    }

    /**
     * 读文件
     *
     * @param file String 单一字符串，包含文件路径名
     * @param encoding 文件编码
     *
     * @return String 文本文件 读入缓存的字符串
     */
    public static String read(String file, String encoding) {
        // 初始化文件
        File f = new File(file);

        return read(f, encoding);
    }

    /**
     * 读文本文件.
     *
     * @param path String 文件路径：绝对路径或相对路径
     * @param fileName 文件名称
     * @param encoding 文件编码
     *
     * @return String 文本文件 读入缓存的字符串
     */
    public static String read(String path, String fileName, String encoding) {
        // 初始化文件
        File f = new File(path + fileName);

        // Path and name are joined with no separator, so path must end with one. For example,
        // "logs" plus "a.txt" opens "logsa.txt".
        return read(f, encoding);
    }

    /**
     * 读文本文件.
     *
     * @param f 文件
     * @param encoding 文件编码
     *
     * @return String 文本文件 读入缓存的字符串
     */
    public static String read(File f, String encoding) {
        // 如果文件为空则返回空
        if (f == null) {
            TraceLog.info("file is null!");

            return null;
        }

        // Returns null, never throws, when the file is missing, unreadable or the encoding name is
        // unsupported. UnsupportedEncodingException is an IOException, so it reaches the catch
        // below.
        BufferedReader fr = null;

        try {
            // 初始化文件读取类
            fr = new BufferedReader(new InputStreamReader(new FileInputStream(
                            f), encoding), AVERAGE_TXT_FILE_SIZE);

            int ch = 0;

            StringBuffer out = new StringBuffer(AVERAGE_TXT_FILE_SIZE);

            char[] bytes = new char[AVERAGE_TXT_FILE_SIZE];

            // 读文件
            while (((ch = fr.read(bytes)) != -1)) {
                // read may fill only part of the buffer, so only the first ch chars are kept. For
                // a 100-char file, ch is 100; appending the whole buffer would add 5020 leftover
                // chars.
                if (ch < AVERAGE_TXT_FILE_SIZE) {
                    char[] realBytes = new char[ch];
                    System.arraycopy(bytes, 0, realBytes, 0, ch);
                    out.append(realBytes);
                } else {
                    out.append(bytes);
                }
            }

            // The finally block closes the reader again. A second close on a BufferedReader does
            // nothing.
            fr.close();

            return out.toString();
        } catch (FileNotFoundException e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return null;
        } catch (IOException e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return null;
        } finally {
            // 关闭文件
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    TraceLog.logStackTrace(FileUtil.class.getName(), e);
                }
            }
        }
    }

    /**
     * 追加写文件.
     *
     * @param path String 文件路径，可使用绝对路径或相对路径
     * @param fileName String 文件名称
     * @param content String 要写的内容
     * @param encoding String 文件编码
     *
     * @return boolean true 写入成功 ; false 写入失败
     */
    public static boolean append(String path, String fileName, String content,
        String encoding) {
        // Same direct join as read: path must end with a separator.
        File f = new File(path + fileName);

        return append(f, content, encoding);
    }

    /**
     * 追加写文件.
     *
     * @param file String 文件路径，包含文件名
     * @param content String 文件内容
     * @param encoding String 文件编码
     *
     * @return boolean true 写入成功 ; false 写入失败
     */
    public static boolean append(String file, String content, String encoding) {
        File f = new File(file);

        return append(f, content, encoding);
    }

    /**
     * 追加写文件.
     *
     * @param f File类产生的文件对象
     * @param content String 文件内容
     * @param encoding String 文件编码
     *
     * @return boolean true 写入成功 ; false 写入失败
     */
    public static boolean append(File f, String content, String encoding) {
        // Existing content is kept and content is added at the end. Any exception, including a
        // null file or null content, is logged and gives false.
        BufferedWriter writer = null;

        try {
            // 按照文件名称，创建文件所在路径，
            String parent = f.getParent();

            if (parent != null) {
                // The result is ignored. If the directories cannot be made, opening the stream
                // fails and the method returns false.
                makeDirs(parent);
            }

            writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(f, true), encoding));


            // 写文件
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    TraceLog.logStackTrace(FileUtil.class.getName(), e);
                }
            }
        }

        return true;
    }

    /**
     * 将源文件内容追加到目标文件.
     *
     * @param sourceFile 源文件操作对象
     * @param targetFile 目标文件操作对象
     *
     * @return boolean true 追加成功 ; false 追加失败
     */
    public static boolean append(File sourceFile, File targetFile) {
        // Copies raw bytes with no charset conversion. The source must exist and the target must
        // be non-null, or the method returns false.
        BufferedOutputStream bw = null;
        BufferedInputStream br = null;

        // check file
        if ((sourceFile == null) || (!sourceFile.exists())) {
            TraceLog.info(FileUtil.class.getName(),
                "source file not found!sourceFile=[" + sourceFile + "]");

            return false;
        }

        if (targetFile == null) {
            TraceLog.info(FileUtil.class.getName(),
                "target file not found!targetFile=[" + targetFile + "]");
            return false;
        }

        String parent = targetFile.getParent();

        if (parent != null) {
            // This runs outside the try, before either stream is opened.
            makeDirs(parent);
        }

        try {
            br = new BufferedInputStream(new FileInputStream(sourceFile));
            bw = new BufferedOutputStream(new FileOutputStream(targetFile, true),
                    AVERAGE_TXT_FILE_SIZE);

            int ch = 0;

            // 读文件
            while (((ch = br.read()) != -1)) {
                bw.write(ch);
            }

            // Flushing inside the try lets a write failure return false. Without it, the failure
            // would only be printed when close runs in finally.
            bw.flush();

            return true;
        } catch (FileNotFoundException e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return false;
        } catch (IOException e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return false;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拷贝文件.
     *
     * @param sourceFile 源文件操作对象
     * @param targetFile 目标文件操作对象
     *
     * @return boolean true 拷贝成功 ; false 拷贝失败
     */
    public static boolean copy(File sourceFile, File targetFile) {
        BufferedOutputStream bw = null;
        BufferedInputStream br = null;

        // check file
        if ((sourceFile == null) || (!sourceFile.exists())) {
            TraceLog.info(FileUtil.class.getName(),
                "source file not found!sourceFile=[" + sourceFile + "]");

            return false;
        }

        if (targetFile == null) {
            TraceLog.info(FileUtil.class.getName(),
                "target file not found!targetFile=[" + targetFile + "]");
            return false;
        }

        String parent = targetFile.getParent();

        if (parent != null) {
            makeDirs(parent);
        }

        // The target is fully replaced. Opening with append set to false also truncates it.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        try {
            br = new BufferedInputStream(new FileInputStream(sourceFile));
            bw = new BufferedOutputStream(new FileOutputStream(targetFile, false),
                    AVERAGE_TXT_FILE_SIZE);

            int ch = 0;

            // 读文件
            while (((ch = br.read()) != -1)) {
                bw.write(ch);
            }

            bw.flush();

            return true;
        } catch (IOException e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return false;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拷贝文件.
     *
     * @param sourceFileName 原文件名(绝对路径文件名)
     * @param targetFileName 文件名(绝对路径或相对路径文件名)
     *
     * @return boolean true 拷贝成功; false 拷贝失败
     */
    public static boolean copy(String sourceFileName, String targetFileName) {
        File sourceFile = new File(sourceFileName);
        File targetFile = new File(targetFileName);

        return copy(sourceFile, targetFile);
    }

    /**
     * 写文件.
     *
     * @param file 文件路径+文件名称
     * @param content 要写文件的内容
     * @param encoding 字符串编码
     *
     * @return boolean 写成功返回true ; 失败返回false
     */
    public static boolean write(String file, String content, String encoding) {
        File f = new File(file);

        return write(f, content, encoding);
    }

    /**
     * 写文件.
     *
     * @param path 文件路径,绝对路径或相对路径
     * @param fileName 文件名称
     * @param content 要写文件的内容
     * @param encoding 字符串编码
     *
     * @return boolean 写成功返回true ; 失败返回false
     */
    public static boolean write(String path, String fileName, String content,
        String encoding) {
        File f = new File(path + fileName);

        return write(f, content, encoding);
    }

    /**
     * 写文件.
     *
     * @param f File 对象
     * @param content 要写文件的内容
     * @param encoding String 字符串编码
     *
     * @return boolean 写成功返回true ; 失败返回false
     */
    public static boolean write(File f, String content, String encoding) {
        // Unlike the other methods, a null file or null content throws here instead of returning
        // false.
        if (f == null) {
            throw new NullPointerException(
                "FileUtil: param File is null in write method!");
        }

        if (content == null) {
            throw new NullPointerException(
                "FileUtil: param content is null in write method!");
        }

        Writer fw = null;

        // 按原文件大小取整到1024并多加1024作为缓冲区大小
        int n = (int) f.length();
        // The mask clears the low 10 bits and keeps bits 10 to 27. For a 3000-byte file: 2048 +
        // 1024 = 3072 chars. A missing file has length 0 and gets 1024. The length is taken from
        // the old file before it is deleted.
        n = (n & 0xFFFFC00) + 1024;

        try {
            // 按照文件名称，创建文件所在路径
            String parent = f.getParent();

            if (parent != null) {
                makeDirs(parent);
            }

            // 重新创建文件
            if (f.exists()) {
                f.delete();
            }

            fw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(f), encoding), n);

            // 写文件
            fw.write(content);
            // Flushing inside the try makes write errors return false rather than surface only on
            // close.
            fw.flush();
        } catch (IOException e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return false;
        } catch (Exception e) {
            TraceLog.logStackTrace(FileUtil.class.getName(), e);

            return false;
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    TraceLog.logStackTrace(FileUtil.class.getName(), e);
                }
            }
        }

        return true;
    }

    /**
     * 创建目录.
     *
     * @param f 要创建的目录
     *
     * @return boolean true 成功 ; false 失败
     */
    private static boolean makeDirs(File f) {
        // Returns true whenever the path exists, even if it is a regular file rather than a
        // directory.
        if (!f.exists()) {
            if (!f.mkdirs()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 创建目录.
     *
     * @param f String 目录路径
     *
     * @return boolean true 成功 ; false 失败
     */
    public static boolean makeDirs(String f) {
        File file = new File(f);

        // Callers in this class ignore this result.
        return FileUtil.makeDirs(file);
    }
}
