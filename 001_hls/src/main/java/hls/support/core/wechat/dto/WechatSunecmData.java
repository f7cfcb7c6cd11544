/*
 * Persistent record mapped to the WECHAT_SUNECM_DATA table, holding a generated key plus batch,
 * contract, query time and file name text, each read and written through its own getter and
 * setter.
 */
package hls.support.core.wechat.dto;

import com.zennomex.hap.mybatis.annotation.ExtensionAttribute;
import com.zennomex.hap.system.dto.BaseDTO;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "WECHAT_SUNECM_DATA")
@ExtensionAttribute(disable=true)
public class WechatSunecmData extends BaseDTO{
    @Id
    @GeneratedValue
    private Long sunEcmId;

    private String batchId;

    private String contractNum;

    /**
     * Held as a String, not a date type, so any parsing or format checking is up to callers.
     */
    private String queryTime;

    private String fileName;

    /**
     * @return SUN_ECM_ID
     */
    public Long getSunEcmId() {
        return sunEcmId;
    }

    public void setSunEcmId(Long sunEcmId) {
        this.sunEcmId = sunEcmId;
    }

    /**
     * @return BATCH_ID
     */
    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    /**
     * @return CONTRACT_NUM
     */
    public String getContractNum() {
        return contractNum;
    }

    public void setContractNum(String contractNum) {
        this.contractNum = contractNum;
    }

    /**
     * @return QUERY_TIME
     */
    public String getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(String queryTime) {
        this.queryTime = queryTime;
    }

    /**
     * @return FILE_NAME
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Like every setter here, stores the value as passed, null included, with no checks.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
