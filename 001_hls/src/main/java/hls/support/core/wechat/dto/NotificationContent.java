/*
 * Maps a NOTIFICATION_CONTENT row: a generated id and one text content.
 * INotificationContentService supplies the standard base service over it.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 通知内容
 */
@ExtensionAttribute(disable = true)
@Table(name = "NOTIFICATION_CONTENT")
public class NotificationContent extends BaseDTO {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Free text; no length or format rule is applied here.
     */
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
