/*
 * Signs and verifies merchant messages through one PaymentSecure instance, and computes
 * Base64-encoded SHA digests of strings. When the timestamp flag is on, sign appends the current
 * timestamp to the data before signing and puts the same timestamp in front of the returned check
 * value. verify tells the two forms apart by length and rebuilds the signed text. After a failing
 * call, getMessage and getErrorCode report why. The PaymentSecure is created on first use and
 * reused, so set the hash type and timestamp flag before calling sign or verify.
 */
package com.valbedor.security;

import SecureKit.PaymentSecure;

import com.valbedor.error.MessageImpl;
import com.valbedor.util.Base64;
import com.valbedor.util.ErrorCodeInfo;
import com.valbedor.util.StringUtils;
import com.valbedor.util.log.TraceLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import toolkit.util.Formator;

public class EncryptCap implements MessageImpl {
	/**
	 * verify treats a signature of exactly this length as having no timestamp, and a longer one as
	 * a timestamp prefix followed by this many characters.
	 */
	public static final int SIGN_LENGTH = 256;
	public static final int HASH_TYPE_SHA_1 = 0;
	public static final int HASH_TYPE_MD5 = 1;

	private String message = "";
	private int errorCode = 0;

	/**
	 * Passed to PaymentSecure on every sign and verify call, so both sides must use the same
	 * value.
	 */
	private int hashType = HASH_TYPE_SHA_1;
	private boolean containTimestamp = false;

	private PaymentSecure paymentSecure = null;

	public String getMessage() {
		return this.message;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String sign(String merchantId, String plainData) {
		if (merchantId == null || plainData == null) {
			this.message = "参数为空";
			this.errorCode = ErrorCodeInfo.PLAIN_DATA_ERROR;
			return null;
		}

		// Created lazily and then reused, so fields set on it by an earlier call stay until they
		// are overwritten here.
		if (this.paymentSecure == null) {
			this.paymentSecure = new PaymentSecure();
		}
		this.paymentSecure.setsMerId(merchantId);

		String timestamp = "";
		if (this.containTimestamp) {
			// The same string is appended to the signed text and placed in front of the result, so
			// verify can rebuild the exact signed text from the signature alone.
			timestamp = Formator.formatDateTime(Calendar
					.getInstance());
			this.paymentSecure.setsSignMsg((new StringBuffer(plainData))
					.append(timestamp).toString());
		} else {
			this.paymentSecure.setsSignMsg(plainData);
		}
		this.paymentSecure.setiHashType(this.hashType);

		if (this.paymentSecure.pSignMsg() != 0) {
			this.message = this.paymentSecure.getsErrMsg();
			this.errorCode = ErrorCodeInfo.SIGN_ERROR;
			return null;
		}

		// With a timestamp, the result is the 14-character timestamp followed by the check value;
		// without one, timestamp is empty and the check value is returned unchanged.
		return ((new StringBuffer(timestamp)).append(this.paymentSecure
				.getsCheckValue())).toString();
	}

	public boolean verify(String merchantId, String plainData,
			String signedValue) {
		if (merchantId == null || plainData == null || signedValue == null) {
			this.message = "验签参数为空";
			this.errorCode = ErrorCodeInfo.SIGN_DATA_ERROR;
			return false;
		}
		TraceLog.debug(this, (new StringBuffer("merchantId=[")).append(
				merchantId).append("]").toString());
		if (this.paymentSecure == null) {
			this.paymentSecure = new PaymentSecure();
		}

		// For example, a length of 255 is rejected, 256 is checked as is, and 270 is split into a
		// 14-character timestamp and a 256-character check value.
		if (signedValue.length() < SIGN_LENGTH) {
			this.message = "签名后的数据长度不正确";
			this.errorCode = ErrorCodeInfo.SIGN_ERROR;
			return false;
		} else if (signedValue.length() > SIGN_LENGTH) {
			if (signedValue.length() < 14) {
				this.message = "签名后的数据长度不正确";
				this.errorCode = ErrorCodeInfo.SIGN_ERROR;
				return false;
			}
			// the first 14 characters carry the timestamp added when signing
			this.paymentSecure.setsSignMsg((new StringBuffer(plainData))
					.append(signedValue.substring(0, 14)).toString());
			this.paymentSecure.setsCheckValue(signedValue.substring(14));
			TraceLog.debug(this, (new StringBuffer("plainData=[")).append(
					plainData).append(signedValue.substring(0, 14)).append("]")
					.toString());
			TraceLog.debug(this, (new StringBuffer("signedValue=["))
					.append(signedValue.substring(14)).append("]").toString());
		} else if (signedValue.length() == SIGN_LENGTH) {
			this.paymentSecure.setsSignMsg(plainData);
			this.paymentSecure.setsCheckValue(signedValue);
			TraceLog.debug(this, (new StringBuffer("plainData=[")).append(
					plainData).append("]").toString());
			TraceLog.debug(this, (new StringBuffer("signedValue=[")).append(
					signedValue).append("]").toString());
		}

		// Set after the length branches so that every path reaching the check sends the same
		// merchant id and hash type.
		this.paymentSecure.setsMerId(merchantId);
		this.paymentSecure.setiHashType(this.hashType);

		// Briefly holds the library's raw return code; a non-zero value is replaced by
		// VERIFY_ERROR, and a success leaves it at 0.
		this.errorCode = this.paymentSecure.pVeriSignMsg();
		if (this.errorCode != 0) {
			this.message = this.paymentSecure.getsErrMsg();
			this.errorCode = ErrorCodeInfo.VERIFY_ERROR;
			TraceLog.error(this, (new StringBuffer("message=[")).append(
					this.message).append("];errorCode=[")
					.append(this.errorCode).append("]").toString());
			return false;
		}

		return true;
	}

	/**
	 * Returns null for null or empty input; otherwise returns the Base64 text of the SHA digest of
	 * fileMsg.
	 */
	public String getMsgDigestStr(String fileMsg) {
		String base64Str = null;
		if (StringUtils.isNotEmpty(fileMsg)) {
			byte MesDig[] = getMessageDigest(fileMsg);
			base64Str = new String(Base64.encode(MesDig));

			TraceLog.debug(this, (new StringBuffer("base64Str=[")).append(
					base64Str).append("]").toString());
		}

		return base64Str;
	}

	private static byte[] getMessageDigest(String fileMsg) {
		byte MesDig[] = null;
		try {
			// If the algorithm is unavailable, the error is logged and null is returned.
			MessageDigest md = MessageDigest.getInstance("SHA");
			// getBytes() uses the platform default charset, so the digest of non-ASCII text can
			// differ between JVMs.
			md.update(fileMsg.getBytes());
			MesDig = md.digest();
		} catch (NoSuchAlgorithmException e) {
			TraceLog.fatal("com.valbedor.security.EncryptCap",
					(new StringBuffer("error=[")).append(e.toString())
							.append("]").toString());
			e.printStackTrace();
		}
		return MesDig;
	}

	public void setHashType(int hashType) {
		this.hashType = hashType;
	}

	/**
	 * Affects only sign; verify works out whether a timestamp is present from the signature
	 * length.
	 */
	public void setContainsTimestamp(boolean containsTimestamp) {
		this.containTimestamp = containsTimestamp;
	}

	public void setPaymentSecure(PaymentSecure paymentSecure) {
		this.paymentSecure = paymentSecure;
	}
}
