/*
 * Holds the fixed name of the cache subdirectory used by the startup check.
 */
package cn.obdevik.auth.constant;

public interface EasyAuthConst {

    String mark = "EasyAuth";


}
