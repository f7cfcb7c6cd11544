/*
 * Contract for one message channel: a code naming the channel and a send call that takes a
 * CommonMessageBean.
 */
package hls.support.core.sys.service;

import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.sys.bean.CommonMessageBean;

/**
 * 渠道消息发送
 */
public interface ISysChannelSendService {

    String getCode();

    ResponseData sendMsg(IRequest requestContext, CommonMessageBean messageBean);
}
