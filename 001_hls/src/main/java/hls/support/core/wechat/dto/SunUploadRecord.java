/*
 * Holds one row of SUN_UPLOAD_RECORD: a generated numeric key plus four length-limited strings for
 * an uploaded file's local path, a client-side serial number, a business start date kept as text
 * and the content id returned once the upload completes. It only stores these values and exposes
 * them through plain getters and setters.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.validator.constraints.Length;

@ExtensionAttribute(disable=true)
@Table(name = "SUN_UPLOAD_RECORD")
public class SunUploadRecord extends BaseDTO {

	/**
	 * New records leave this key null and the persistence layer assigns it when the row is
	 * inserted.
	 */
	@Id
	@GeneratedValue
	private Long uploadRecordId;
	/**
	 * 图片原始名称
	 */
	@Length(max = 500)
	private String localPath;
	/**
	 * 客户端生成的流水号
	 */
	@Length(max = 100)
	private String busiSerialNo;
	/**
	 * 业务开始时间
	 */
	@Length(max = 100)
	private String busiStartDate;
	/**
	 * 上料完成后ecm返回id
	 */
	@Length(max = 100)
	private String contentId;

	public void setUploadRecordId(Long uploadRecordId) {
		this.uploadRecordId = uploadRecordId;
	}

	public Long getUploadRecordId() {
		return uploadRecordId;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setBusiSerialNo(String busiSerialNo) {
		this.busiSerialNo = busiSerialNo;
	}

	public String getBusiSerialNo() {
		return busiSerialNo;
	}

	/**
	 * The start date is stored as free text of up to 100 characters, so no date format is checked
	 * here.
	 */
	public void setBusiStartDate(String busiStartDate) {
		this.busiStartDate = busiStartDate;
	}

	public String getBusiStartDate() {
		return busiStartDate;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

}
