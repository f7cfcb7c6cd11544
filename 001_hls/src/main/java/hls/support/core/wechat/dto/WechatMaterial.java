/*
 * Holds one row of WECHAT_MATERIAL, a piece of WeChat media material owned by an account: its
 * kind, message type, folder, links, JSON body, cover settings and WeChat-side ids. The FIELD_
 * constants give each property's name as a string, each value equal to the field it names. The
 * class only carries state, and the @Length limits are checked only when a validator runs, not by
 * the setters.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.validator.constraints.Length;

/**
 * 微信素材
 */
@ExtensionAttribute(disable = true)
@Table(name = "WECHAT_MATERIAL")
public class WechatMaterial extends BaseDTO {


	/**
	 * 素材ID
	 */
	public static final String FIELD_MATERIAL_ID = "materialId"; // 素材ID
	/**
	 * Each constant's value must stay equal to its field's name; renaming a field without updating
	 * its constant leaves any code using the string pointing at a property that no longer exists.
	 */
	public static final String FIELD_ACCOUNT_ID = "accountId"; // 所属微信号
	public static final String FIELD_TYPE = "type"; // 素材所属类型
	public static final String FIELD_MEDIA_TYPE = "mediaType"; // 素材消息类型
	/**
	 * Held as a Float number rather than a date type, so its meaning as a time depends on the code
	 * that writes it.
	 */
	public static final String FIELD_CREATED_AT = "createdAt"; // 数据上次修改日
	/**
	 * Counted in days according to the field's own comment, and also held as a Float.
	 */
	public static final String FIELD_VALID_AT = "validAt"; // 生效日期
	public static final String FIELD_DIRECTORY = "directory"; // 文件夹
	public static final String FIELD_CONTENT_SOURCE_URL = "contentSourceUrl"; // 原文地址
	public static final String FIELD_REMOTE_URL = "remoteUrl"; // 远程地址
	public static final String FIELD_CONTENT = "content"; // JSON内容
	/**
	 * Only 0 and 1 are documented, but the Float type itself does not limit the field to those two
	 * values.
	 */
	public static final String FIELD_SHOW_COVER_PIC = "showCoverPic"; // 是否显示封面，0为false，即不显示，1为true，即显示
	public static final String FIELD_MEDIA_ID = "mediaId";
	public static final String FIELD_DESCRIPTION = "description";// Video专用，视频素材的标题
	public static final String FIELD_TITLE = "title";// Image、News专用//封面名称
	public static final String FIELD_AUTHOR = "author";
	public static final String FIELD_DIGEST = "digest";
	public static final String FIELD_THUMB_MEDIA_ID = "thumbMediaId";
	public static final String FIELD_MATERIAL_DESC = "materialDesc";

	/**
	 * 主键
	 */
	@Id
	@GeneratedValue
	private Long materialId;

	/**
	 * 所属微信号
	 */
	private Long accountId;

	/**
	 * 类型
	 */
	@Length(max = 100)
	private String type;

	/**
	 * 消息类型
	 */
	@Length(max = 100)
	private String mediaType;

	/**
	 * 数据上次修改时间
	 */
	private Float createdAt;

	/**
	 * 生效日期， 单位：日
	 */
	private Float validAt;

	/**
	 * 所属文件夹
	 */
	@Length(max = 100)
	private String directory;

	/**
	 * 文章原文链接
	 */
	@Length(max = 200)
	private String contentSourceUrl;

	/**
	 * 远程地址
	 */
	@Length(max = 200)
	private String remoteUrl;

	/**
	 * 消息内容JSON，建议一次新建就将其完善，如果内容分散在多处，请将其一次更新完整，容易查找内容
	 */
	@Length(max = 2000)
	private String content;

	/**
	 * 封面是否显示 0不显示 1显示
	 */
	private Float showCoverPic;

	/**
	 * 微信端mediaId,不定时更新 对于非图文素材，永久的素材id//对于图文，news封面ID
	 */
	@Length(max = 100)
	private String mediaId;

	/**
	 * Video专用，视频素材的标题
	 */
	@Length(max = 2000)
	private String description;

	/**
	 * Image、News专用//封面名称
	 */
	@Length(max = 200)
	private String title;

	/**
	 * author, digest, thumbMediaId and materialDesc carry only length limits here; each is a plain
	 * string column with no rule in this class linking it to the others.
	 */
	@Length(max = 200)
	private String author;

	@Length(max = 200)
	private String digest;

	@Length(max = 100)
	private String thumbMediaId;

	@Length(max = 1000)
	private String materialDesc;

	public Long getMaterialId() {
		return materialId;
	}

	public void setMaterialId(Long materialId) {
		this.materialId = materialId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public Float getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Float createdAt) {
		this.createdAt = createdAt;
	}

	public Float getValidAt() {
		return validAt;
	}

	public void setValidAt(Float validAt) {
		this.validAt = validAt;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getContentSourceUrl() {
		return contentSourceUrl;
	}

	public void setContentSourceUrl(String contentSourceUrl) {
		this.contentSourceUrl = contentSourceUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Float getShowCoverPic() {
		return showCoverPic;
	}

	public void setShowCoverPic(Float showCoverPic) {
		this.showCoverPic = showCoverPic;
	}

	public String getMediaId() {
		return mediaId;
	}

	/**
	 * For non-news material this is the permanent material id, for news it is the cover's id, and
	 * the field's comment says WeChat may replace it from time to time.
	 */
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getThumbMediaId() {
		return thumbMediaId;
	}

	public void setThumbMediaId(String thumbMediaId) {
		this.thumbMediaId = thumbMediaId;
	}

	public String getMaterialDesc() {
		return materialDesc;
	}

	public void setMaterialDesc(String materialDesc) {
		this.materialDesc = materialDesc;
	}
}
