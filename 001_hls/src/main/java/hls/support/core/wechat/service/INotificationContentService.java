/*
 * Standard base service for NotificationContent, with no extra operations.
 */
package hls.support.core.wechat.service;

import com.zennomex.hap.system.service.IBaseService;

import hls.support.core.wechat.dto.NotificationContent;

public interface INotificationContentService extends IBaseService<NotificationContent> {
}
