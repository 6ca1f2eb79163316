/*
 * Lists two payment channels, each pairing a channel package name with the fully qualified name of
 * its handler class; the two getters read these values back.
 */
package com.fentenix.interfaces.network.protocol.schemas;

public enum PayChannelShema {
    ALIPAY("com.fentenix.pay.channel.alipay","com.fentenix.pay.channel.alipay.AliPayHandler")
    ,UPPAY("com.fentenix.pay.channel.uppay","com.fentenix.pay.channel.uppay.UpPayHandler");//银联
    private String channelName;//渠道名称
    private String channelEntry;//渠道入口
    PayChannelShema(String channelName,String channelEntry){
        this.channelName=channelName;
        this.channelEntry=channelEntry;
    }
    public String getChannelName(){
        return channelName;
    }
    public String getChannelEntry(){return channelEntry;}
}
