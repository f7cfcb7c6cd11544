/*
 * Sends a channel message through WeChat. It takes the WeChat part of a common message bean and
 * looks up the enterprise app by that bean's template id. It then stores the message text as a
 * notification record and builds a link to view that record. The app's ids, code and template key
 * are copied onto the WeChat bean, which the message service sends as template text; its response
 * is returned as is. Missing WeChat data or no matching app ends early with a failed response
 * carrying the error text.
 */
package hls.support.core.sys.service.impl;

import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;

import hls.support.core.sys.bean.CommonMessageBean;
import hls.support.core.sys.service.ISysChannelSendService;
import hls.support.core.wechat.dto.NotificationContent;
import hls.support.core.wechat.dto.WechatEnterpriseApp;
import hls.support.core.wechat.formbean.WxMessageBean;
import hls.support.core.wechat.mapper.WechatEnterpriseAppMapper;
import hls.support.core.wechat.service.INotificationContentService;
import hls.support.core.wechat.service.IWechatMessageService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 
 * WxSend
 * 
 * 微信发送消息
 * 
 */
@Service
public class WxSendServiceImpl implements ISysChannelSendService {

    private static final String ERROR_REQUIRED_PARAMETER_DATA_NULL = "ERROR_REQUIRED_PARAMETER_DATA_NULL";

    /**
     * Used as both the log line and the response message when the template id matches no app.
     */
    private static final String ERROR_WECHAT_APP_NOT_FOUND = "target app not found.";

    private static final Logger logger = LoggerFactory.getLogger(WxSendServiceImpl.class);

    @Autowired
    private IWechatMessageService wechatMessageService;

    @Autowired
    private WechatEnterpriseAppMapper wechatEnterpriseAppMapper;

    // notification_content
    @Autowired
    INotificationContentService notificationContentService;

    /**
     * The link is built by plain concatenation, so this value must end with a slash for the path
     * to join correctly.
     */
    @Value("#{configProperties['domain']}")
    private String domain;

    @Override
    public String getCode() {
        // The fully qualified class name serves as this channel's code.
        return "hls.support.core.sys.service.impl.WxSendServiceImpl";
    }

    @Override
    public ResponseData sendMsg(IRequest requestContext, CommonMessageBean messageBean) {
        // 初始化
        ResponseData responseData = new ResponseData(false);

        // 根据公共消息实体类构造微信消息实体类
        WxMessageBean wxMessageBean = messageBean.getWxMessageBean();

        if (wxMessageBean == null) {
            WxSendServiceImpl.logger.error(ERROR_REQUIRED_PARAMETER_DATA_NULL);
            responseData.setMessage(ERROR_REQUIRED_PARAMETER_DATA_NULL);
            return responseData;
        }
        // 消息推送的应用id  
        List<WechatEnterpriseApp> listWechatApp = wechatEnterpriseAppMapper.queryInfoByCode(messageBean.getWxMessageBean()
                .getTemplateId());
        // When several apps match, only the first row is used below.
        if (listWechatApp.isEmpty()) {
            WxSendServiceImpl.logger.error(ERROR_WECHAT_APP_NOT_FOUND);
            responseData.setMessage(ERROR_WECHAT_APP_NOT_FOUND);
            return responseData;
        }
        // 保存通知内容
        NotificationContent notificationContent = new NotificationContent();
        notificationContent.setContent(messageBean.getContent());
        // The saved record's id feeds the link, so the insert must come before the URL is built.
        NotificationContent noticeContent = notificationContentService
                .insertSelective(requestContext, notificationContent);
        // 获取跳转路径
        String url = domain + "weChat/wechat_notification_content.view?id=" + noticeContent.getId();

        wxMessageBean.setUrl(url);
        wxMessageBean.setAppId(listWechatApp.get(0).getId());  
        wxMessageBean.setAccountId(listWechatApp.get(0).getAccountId()); 
        wxMessageBean.setWxCode(listWechatApp.get(0).getWxCode()); 
        wxMessageBean.setText(messageBean.getContent());
        // The template id first held the lookup code; here it is replaced by the app's template
        // key.
        wxMessageBean.setTemplateId(listWechatApp.get(0).getTemplateKey());
        System.out.println("*******************url："  + url );
        System.out.println("*******************id:"+listWechatApp.get(0).getId());  
        System.out.println("*******************accountId:"+listWechatApp.get(0).getAccountId());  
        System.out.println("*******************wxCode:"+listWechatApp.get(0).getWxCode());  
        System.out.println("*******************content:"+messageBean.getContent());  
        System.out.println("*******************TemplateKey:"+listWechatApp.get(0).getTemplateKey() );
        // The service's response replaces the initial failure response.
        responseData = wechatMessageService.sendTemplateText(wxMessageBean);
        return responseData;
    }

}
