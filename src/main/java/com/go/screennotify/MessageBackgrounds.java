package com.go.screennotify;

import android.graphics.Color;

/**
 * Holds fixed layout offsets, text colors, scale factors and per-app lists of background resource
 * names for the floating message cards. It also picks the background list that matches a sending
 * app's package name. Every member is a static constant, and the only logic is the package-name
 * lookup. That lookup hands back one of the shared arrays itself, so a caller that writes into the
 * result changes it for every later lookup.
 */
public class MessageBackgrounds {

    /**
     * Each offset below is a pair of floats. The title and both content lines share the first
     * value, -70.0, so they start on the same column, while the second values step down from -20.8
     * to 10.4 to 36.4.
     */
    public static final float iconOffset[] = {-112.0F, -3.8999999F};
    
    public static final float titleOffset[] = {-70.0F, -20.8F};

    public static final float countOffset[] = {124.25F, -10.4F};
    
    public static final float contentLine1Offset[] = {-70.0F, 10.4F};
    public static final float contentLine2Offset[] = {-70.0F, 36.4F};

    /**
     * The card and shadow offsets are separate pairs from the text offsets, and the shadow pair
     * (-3.5, -1.3) is a small shift.
     */
    public static final float cardOffset[] = {147.0F, -32.5F};
    
    public static final float shadowOffset[] = {-3.5F, -1.3F};
    
    
    /**
     * The title and count colors share one value but are separate constants, so either can change
     * alone.
     */
    public static final int titleTextColor = Color.parseColor("#404040");
    
    public static final int countTextColor = Color.parseColor("#404040");
    
    /**
     * The content text uses a different gray from the title and count colors.
     */
    public static final int contentTextColor = Color.parseColor("#575757");
    
    /**
     * Both scale factors are 0.5, one factor for each entry of the pair.
     */
    public static final float scaleFactors[] = {0.5f, 0.5f};
    
    /**
     * Every background list has six names, and the sixth repeats the third, so index 5 gives the
     * same resource as index 2.
     */
    public static final String qqBackgroundNames[] = {
        "msg_bg_qq_1", 
        "msg_bg_qq_2", 
        "msg_bg_qq_3",
        "msg_bg_qq_4", 
        "msg_bg_qq_5", 
        "msg_bg_qq_3",
  };
     
    public static final String wechatBackgroundNames[] = {
        "msg_bg_wechat_1",
        "msg_bg_wechat_2",
        "msg_bg_wechat_3",
        "msg_bg_wechat_4",
        "msg_bg_wechat_5",
        "msg_bg_wechat_3",
    };
    
    public static final String whatsappBackgroundNames[] = {
    	"msg_bg_whatapp_1",
    	"msg_bg_whatapp_2", 
    	"msg_bg_whatapp_3",
    	"msg_bg_whatapp_4",
    	"msg_bg_whatapp_5",
    	"msg_bg_whatapp_3",
    };
    
    public static final String facebookBackgroundNames[] = {
        	"msg_bg_fb_1", 
        	"msg_bg_fb_2", 
        	"msg_bg_fb_3",
        	"msg_bg_fb_4",
        	"msg_bg_fb_5",
        	"msg_bg_fb_3",
    };
    
    public static final String kakaoBackgroundNames[] = {
    	"msg_bg_kakao_1",
    	"msg_bg_kakao_2",
    	"msg_bg_kakao_3",
    	"msg_bg_kakao_4",
    	"msg_bg_kakao_5",
    	"msg_bg_kakao_3",
    };
    
    public static final String lineBackgroundNames[] = {
    	"msg_bg_line_1",
    	"msg_bg_line_2",
    	"msg_bg_line_3",
    	"msg_bg_line_4",
    	"msg_bg_line_5",
    	"msg_bg_line_3",
    };
    
    public static final String skypeBackgroundNames[] = {
    	"msg_bg_skype_1",
    	"msg_bg_skype_2",
    	"msg_bg_skype_3",
    	"msg_bg_skype_4",
    	"msg_bg_skype_5",
    	"msg_bg_skype_3",
    };
    
    public static final String momoBackgroundNames[] = {
    	"msg_bg_momo_1",
    	"msg_bg_momo_2",
    	"msg_bg_momo_3",
    	"msg_bg_momo_4",
    	"msg_bg_momo_5",
    	"msg_bg_momo_3",
    };
    
    public static final String smsBackgroundNames[] = {
    	"msg_bg_sms_1",
    	"msg_bg_sms_2", 
    	"msg_bg_sms_3",
    	"msg_bg_sms_4",
    	"msg_bg_sms_5",
    	"msg_bg_sms_3",
    };

    public static final String aliBackgroundNames[] = {
        "msg_bg_ali_1",
        "msg_bg_ali_2",
    	"msg_bg_ali_3",
        "msg_bg_ali_4",
        "msg_bg_ali_5",
    	"msg_bg_ali_3",
    };


    public static final String yixinBackgroundNames[] = {
        "msg_bg_yixin_1",
        "msg_bg_yixin_2",
    	"msg_bg_yixin_3",
        "msg_bg_yixin_4",
        "msg_bg_yixin_5",
    	"msg_bg_yixin_3",
    };

    //根据包名获取所需的背景数组
    public static String[] getBackgroundNamesForPackage(String packageName) {
    	// Calls equals on packageName, so a null name throws NullPointerException before any
    	// branch is chosen.
    	if(packageName.equals("com.tencent.mm")){
    		return wechatBackgroundNames;
    	}else if(packageName.equals("com.tencent.mobileqq") ||
    			packageName.equals("com.tencent.qqlite")||
    			packageName.equals("com.tencent.mobileqqi")|| 
    			packageName.equals("com.tencent.minihd.qq")){
    		return qqBackgroundNames;		
    	}else if(packageName.equals("com.whatsapp")){
    		return whatsappBackgroundNames;
    	}else if(packageName.equals("com.facebook.orca")){
    		return facebookBackgroundNames;
    	}else if(packageName.equals("com.kakao.talk")){
    		return kakaoBackgroundNames;
    	}else if(packageName.equals("jp.naver.line.android")){
    		return lineBackgroundNames;
    	}else if(packageName.equals("com.skype.rover")){
    		return skypeBackgroundNames;
    	}else if(packageName.equals("com.immomo.momo")){
    		return momoBackgroundNames;
    	}else if(packageName.equals("com.android.mms")){
    		// SMS is matched by the stock messaging package name.
    		return smsBackgroundNames;
        }else if(packageName.equals("com.alibaba.mobileim")){
            return aliBackgroundNames;
        }else if(packageName.equals("im.yixin")){
            return yixinBackgroundNames;
        }else{
    		return wechatBackgroundNames;
    	}
    }
    
}
