package hls.support.core.wechat.service.impl;

import com.zennomex.hap.system.service.impl.BaseServiceImpl;

import hls.support.core.wechat.dto.NotificationContent;
import hls.support.core.wechat.service.INotificationContentService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 通知内容的保存
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class NotificationContentServiceImpl extends BaseServiceImpl<NotificationContent> implements INotificationContentService {
}
