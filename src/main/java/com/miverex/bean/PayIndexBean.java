/*
 * Membership pricing response: data holds gaoJiHuiYuan and puTongHuiYuan, both HuiYuanDataBean,
 * each pairing a huiyuan_taocan block with a quan_xian block. Every nested class is a Serializable
 * non-static inner class, so serializing any of them also writes its enclosing PayIndexBean.
 */
package com.miverex.bean;

import java.io.Serializable;
import java.util.List;

public class PayIndexBean implements Serializable {

    public String status;
    public String hasData;
    public PayIndexDataBean data;

    public class PayIndexDataBean  implements Serializable{

        public HuiYuanDataBean gaoJiHuiYuan;
        public HuiYuanDataBean puTongHuiYuan;

    }

    public class HuiYuanDataBean  implements Serializable{

        public String name;
        public HuiyuanTaocanBean huiyuan_taocan;
        public QuanXianBean quan_xian;

    }

    public class QuanXianBean  implements Serializable{

        public String title;
        public List<QuanXianDataBean> data;

    }

    public class QuanXianDataBean  implements Serializable{

        public String icon;
        public String name;
        public String dayLimit;

    }

    public class HuiyuanTaocanBean  implements Serializable{

        public String title;
        /**
         * niandu carries one SelectionBean while yuedu carries a list of them; both share the
         * SelectionBean shape.
         */
        public NianduBean niandu;
        public YueduBean yuedu;

    }

    public class NianduBean  implements Serializable{

        public String title;
        public SelectionBean selection;

    }

    /**
     * price and effectiveMonthCnt are Strings, so any arithmetic on them needs parsing first.
     */
    public class SelectionBean  implements Serializable{

        public String id;
        public String name;
        public String jiFeiLeiXing;
        public String effectiveMonthCnt;
        public String price;
        public String accessLimitId;

    }

    public class YueduBean  implements Serializable{

        public String title;
        public List<SelectionBean> selection;

    }
}
