/*
 * Menu service: edits, reads, synchronizes and publishes one account's menu entries; pushMenus
 * takes only an account id and no request context.
 */
package hls.support.core.wechat.service;

import com.zennomex.hap.core.IRequest;
import com.zennomex.hap.system.dto.ResponseData;
import com.zennomex.hap.system.service.IBaseService;

import hls.support.core.wechat.dto.WechatMenu;

import java.util.List;

public interface IWechatMenuService extends IBaseService<WechatMenu> {

    ResponseData addMenu(IRequest requestCtx, WechatMenu dto);

    /**
     * Takes a list, so several entries change in one call.
     */
    ResponseData updateMenu(IRequest requestCtx, List<WechatMenu> wechatMenus);

    ResponseData deleteMenu(IRequest requestCtx, WechatMenu dto);

    ResponseData queryMenu(IRequest requestCtx, WechatMenu dto);

    ResponseData synchronizeMenu(IRequest requestCtx, WechatMenu dto);

    ResponseData publishMenu(IRequest requestCtx, WechatMenu dto);

    ResponseData pushMenus(Long accountId);
}
