package cn.obdevik.common.vo;

public class StateCodeConst {

    /**
     * Code put in refused-login responses, such as the IP ban reply.
     */
    public static final int LOGIN_ERROR = 401;
}
