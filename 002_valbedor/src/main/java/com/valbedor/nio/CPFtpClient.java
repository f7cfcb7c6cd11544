/*
 * Wraps an Apache Commons Net FTPClient for one server. connect logs in and sets the transfer
 * type. changeDir, downloadFile and uploadFile then work on that session, and disconnect logs out.
 * Each operation returns 1 on success and -1 on failure, and logs the details instead of throwing.
 * The encoding and file type must be set before connect, because connect reads them only once,
 * when it builds the client.
 */
package com.valbedor.nio;

import com.valbedor.util.StringUtils;
import com.valbedor.util.log.TraceLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 *  功能：FTP客户端类，目录操作，上传，下载
 */
public class CPFtpClient {
	/**
	 * A new client is made on each connect call. It is null until the first connect, and still
	 * non-null but disconnected after a failed one.
	 */
	private FTPClient ftpClient;

	private String hostname = "";

	private int hostPort = 21;

	private int fileType;

	private String controlEncoding; // 服务器路径的编码

	/**
	 * These values match the Commons Net ASCII (0) and binary (2) file type codes passed to
	 * FTPClient.setFileType.
	 */
	public final int ASCII_FILE_TYPE = 0;

	public final int BINAY_FILE_TYPE = 2;

	public CPFtpClient(String hostName, int port) {
		this.hostname = hostName;
		this.hostPort = port;
	}

	/**
	 * 连接ftp服务器
	 * 
	 * @param uid
	 * @param pwd
	 * @return
	 */
	public int connect(String uid, String pwd) {

		int isConnected = -1;
		TraceLog.debug(this, new StringBuffer("开始连接,服务器=[").append(hostname).append("];端口=[")
				.append(hostPort).append("]，请等待.....").toString());
		try {
			ftpClient = new FTPClient();
			if (StringUtils.isNotEmpty(controlEncoding))
				ftpClient.setControlEncoding(controlEncoding);
			ftpClient.connect(hostname, hostPort);
			// Success is judged later from the reply code after the file-type command below, not
			// from this call's return value.
			ftpClient.login(uid, pwd);
			// Any fileType other than binary, including the default 0, falls back to ASCII.
			if (fileType == BINAY_FILE_TYPE)
				ftpClient.setFileType(fileType);
			else
				ftpClient.setFileType(ASCII_FILE_TYPE);
			// 连接后检测返回码来验证是否连接成功

			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				TraceLog.info(this, new StringBuffer("连接ftp服务器=[")
						.append(hostname).append("]成功!").toString());
				isConnected = 1;
			} else {
				TraceLog.error(this, new StringBuffer("连接ftp服务器=[")
						.append(hostname).append("]失败!").toString());
			}
		} catch (SocketException e) {
			TraceLog.fatal(this, new StringBuffer("连接ftp服务器:").append(
					hostname).append("失败!请检查用户名或密码是否正确：").append(e)
					.toString());
			TraceLog.logStackTrace(this, e);
		} catch (IOException e) {
			TraceLog.fatal(this, new StringBuffer("连接ftp服务器:").append(
					hostname).append("失败!请检查端口是否正确：").append(e).toString());
			TraceLog.logStackTrace(this, e);
		} finally {
			// On any failure, including a negative reply, the new client is disconnected so no
			// socket stays open, while ftpClient still refers to it.
			try {
				if (isConnected != 1 && ftpClient != null)
					ftpClient.disconnect();
			} catch (Exception e) {
				TraceLog.fatal(this, new StringBuffer("与主机").append(hostname)
						.append("断开连接失败!").append(e).toString());
				TraceLog.logStackTrace(this, e);
			}
		}

		return isConnected;
	}

	/**
	 * 断开ftp连接
	 */
	public void disconnect() {

		// logout is sent before disconnect; if logout throws IOException, disconnect is skipped.
		try {
			if (ftpClient != null) {

				ftpClient.logout();
				ftpClient.disconnect();

				TraceLog.info(this, new StringBuffer("与主机").append(hostname)
						.append("连接已断开!").toString());
			}
		} catch (IOException e) {
			TraceLog.fatal(this, new StringBuffer("与主机").append(hostname)
					.append("断开连接失败!").append(e).toString());
			TraceLog.logStackTrace(this, e);
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param remoteFileName
	 * @param filepathname
	 * @return
	 */
	public int downloadFile(String remoteFileName, String filepathname) {
		int isDownload = -1;

		// This only guards against connect never having been called. The local file is created
		// before the transfer, so a failed retrieve can leave an empty or partial file behind.
		if (ftpClient != null) {
			BufferedOutputStream buffOut = null;
			try {
				buffOut = new BufferedOutputStream(new FileOutputStream(
						filepathname));
				if (ftpClient.retrieveFile(remoteFileName, buffOut)) {
					isDownload = 1;
					TraceLog.info(this, new StringBuffer("下载")
							.append(filepathname).append("文件成功!").toString());
				}
			} catch (Exception e) {
				TraceLog.logStackTrace(this, e);
			} finally {
				try {
					if (buffOut != null)
						buffOut.close();
				} catch (Exception e) {
					TraceLog.logStackTrace(this, e);
				}
			}
		}

		return isDownload;
	}

	/**
	 * 上传文件
	 * 
	 * @param filepathname,文件路径名称
	 * @return
	 */
	public int uploadFile(String remoteFileName, String filepathname) {
		int uploaded = -1;

		if (ftpClient != null) {
			TraceLog.info(this, new StringBuffer("正在上传文件=[").append(filepathname)
					.append("],请等待....").toString());
			BufferedInputStream buffInput = null;
			try {
				buffInput = new BufferedInputStream(new FileInputStream(
						filepathname));
				// storeFile returns false on a negative server reply without throwing, which
				// leaves uploaded at -1.
				if (ftpClient.storeFile(remoteFileName, buffInput)) {
					buffInput.close();
					uploaded = 1;
					TraceLog.info(this, new StringBuffer("上传")
							.append(filepathname).append("文件成功!").toString());

				}

			} catch (IOException e) {
				TraceLog.fatal(this, new StringBuffer("上传").append(filepathname)
						.append("文件失败!").append(e).toString());
				TraceLog.logStackTrace(this, e);
			} finally {
				try {
					if (buffInput != null)
						buffInput.close();
				} catch (Exception e) {
					TraceLog.logStackTrace(this, e);
				}
			}
		}

		return uploaded;
	}

	/**
	 * 变更工作目录
	 * 
	 * @param remoteDirectory
	 * @return
	 */
	public int changeDir(String remoteDirectory) {
		int isChanged = -1;
		try {
			// Needs a prior connect; with no client this throws NullPointerException, which is not
			// caught here.
			if (ftpClient.changeWorkingDirectory(remoteDirectory)) {
				isChanged = 1;
				TraceLog.debug(this, new StringBuffer("变更工作目录为=[").append(
						remoteDirectory).append("]").toString());
			}
		} catch (IOException e) {
			TraceLog.fatal(this, new StringBuffer("变更工作目录失败,e=[").append(
					e.toString()).append("]").toString());
			TraceLog.logStackTrace(this, e);
		}

		return isChanged;

	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getControlEncoding() {
		return controlEncoding;
	}

	public void setControlEncoding(String controlEncoding) {
		this.controlEncoding = controlEncoding;
	}

	/**
	 * Sample run: the download happens only after connect returns 1, and changeDir's result is not
	 * checked before downloading.
	 */
	public static void main(String[] args) {

		String uid = "ftp_user";
		String pwd = "ftp_password";
		CPFtpClient ft = new CPFtpClient("203.0.113.10", 21);
		// 连接服务器
		if (ft.connect(uid, pwd) == 1) {
			ft.changeDir("convenience/cpReconFile/808080060899251/");
			ft.downloadFile("808080060899251_20090802213502.txt",
					"d:/logs/808080060899251_20090802213502.txt");
			ft.disconnect();
		}
	}
}
