/*
 * Sends one WxMessageBean through WeChat, choosing the channel from the account type. It loads the
 * enterprise app and the account by id, then builds a fresh API client for each call through
 * WeChatUtils: an enterprise client using the account's app id as corp id with the app's own
 * secret and agent id, for a text card, or a service client using the account's app id and secret,
 * for a template message. The result starts as failure and is set to success only after the send
 * returns without a WxErrorException.
 */
package hls.support.core.wechat.service.impl;

import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.wechat.dto.WechatAccount;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.formbean.WxMessageBean;
import hls.support.core.wechat.mapper.WechatAccountMapper;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.service.IWechatMessageService;
import hls.support.core.wechat.utils.WeChatUtils;

import java.util.Collections;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.cp.bean.WxCpMessage;
import me.chanjar.weixin.mp.bean.template.WxMpTemplateData;
import me.chanjar.weixin.mp.bean.template.WxMpTemplateMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 微信消息发送：企业号以应用发送文本卡片，服务号/订阅号发送模板消息
 */
@Service
public class WechatMessageServiceImpl implements IWechatMessageService {

    /**
     * Fixed title for every enterprise text card; the message text goes into the description.
     */
    private static final String TEXT_CARD_TITLE = "通知";

    /**
     * The single template data key, so the whole text fills this one field.
     */
    private static final String TEMPLATE_DATA_CONTENT = "content";

    private static Logger logger = LoggerFactory.getLogger(WechatMessageServiceImpl.class);

    @Autowired
    private WechatEnterpriseAppMapper appMapper;

    @Autowired
    private WechatAccountMapper accountMapper;

    /**
     * Optional proxy settings from configProperties; WeChatUtils applies them only when the host
     * is non-empty and the port is non-null.
     */
    @Value("#{configProperties['http.proxy.port']}")
    private Integer proxyPort;

    @Value("#{configProperties['http.proxy.host']}")
    private String proxyHost;

    @Override
    public ResponseData sendTemplateText(WxMessageBean wxMessageBean) {
        ResponseData responseData = new ResponseData(false);
        // The app must exist even for service and subscription accounts, though only the
        // enterprise branch reads its fields.
        WechatEnterpriseApp app = appMapper.selectByPrimaryKey(wxMessageBean.getAppId());
        WechatAccount account = accountMapper.selectByPrimaryKey(wxMessageBean.getAccountId());
        if (app == null || account == null) {
            responseData.setMessage("target app or account not found.");
            return responseData;
        }
        try {
            // CORP.equals tolerates a null accountType, which falls through to the template
            // branch.
            if (WechatAccount.CORP.equals(account.getAccountType())) {
                WxCpMessage message = WxCpMessage.TEXTCARD().toUser(wxMessageBean.getToUser()).title(TEXT_CARD_TITLE)
                        .description(wxMessageBean.getText()).url(wxMessageBean.getUrl()).build();
                // agentId is parsed from text here; a non-numeric value throws
                // NumberFormatException, which the WxErrorException catch below does not cover.
                WeChatUtils.initWxCpService(account.getAppId(), app.getSecret(), Integer.valueOf(app.getAgentId()),
                        proxyHost, proxyPort).messageSend(message);
            } else {
                // templateId must already hold the template key here; the text is sent as the only
                // data entry.
                WxMpTemplateMessage message = WxMpTemplateMessage.builder().toUser(wxMessageBean.getToUser())
                        .templateId(wxMessageBean.getTemplateId()).url(wxMessageBean.getUrl())
                        .data(Collections.singletonList(new WxMpTemplateData(TEMPLATE_DATA_CONTENT, wxMessageBean.getText())))
                        .build();
                WeChatUtils.initWxMpService(account.getAppId(), account.getSecret(), proxyHost, proxyPort)
                        .getTemplateMsgService().sendTemplateMsg(message);
            }
        } catch (WxErrorException e) {
            // The full cause goes to the log, while the caller gets the library's message appended
            // to a fixed prefix.
            logger.error("send message failed.", e);
            responseData.setMessage("send message failed." + e.getMessage());
            return responseData;
        }
        // Reached only when neither branch threw, so success means the send call returned
        // normally.
        responseData.setSuccess(true);
        return responseData;
    }
}
