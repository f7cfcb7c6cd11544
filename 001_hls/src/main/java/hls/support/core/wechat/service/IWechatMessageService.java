/*
 * Contract for sending one WxMessageBean, reporting success or failure in ResponseData.
 */
package hls.support.core.wechat.service;

import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.wechat.formbean.WxMessageBean;

public interface IWechatMessageService {

    /**
     * 发送消息：企业号为文本卡片，服务号/订阅号为模板消息
     */
    ResponseData sendTemplateText(WxMessageBean wxMessageBean);
}
