package cn.obdevik.auth.service;

import cn.obdevik.common.util.AgingMap;

import java.util.Map;

public interface VerifyManger {

    /**
     * Interface fields are implicitly public static final, so both maps are shared by every
     * implementation and instance. onlineMap holds the current token per user ID.
     */
    AgingMap<String, String> onlineMap = new AgingMap<>();
    /**
     * Holds a user's previous token after refresh, so requests still carrying it keep passing
     * exist() for a while.
     */
    AgingMap<String, String> tempMap = new AgingMap<>();


    /**
     * 添加用户ID和在线TOKEN映射
     *
     * @param key   用户ID
     * @param token 新登录Token
     * @return 是否替换老的在线TOKEN
     */
    boolean online(String key, String token);

    /**
     * 刷新Token
     * <p>
     * 老Token会临时保存一段时间，以便正在使用老Token的动作执行完整
     *
     * @param key      用户ID
     * @param newToken 新TOKEN
     * @return 是否刷新成功
     */
    boolean refresh(String key, String newToken);

    /**
     * 获取全部在线用户ID和TOKEN数据
     *
     * @return 用户ID和TOKEN集合
     */
    Map<String, String> onlineMap();

    /**
     * 将用户踢出在线
     *
     * @param key 用户ID
     * @return 是否剔除成功，false 表示该用户未在线
     */
    boolean offline(String key);

    /**
     * 判断该用户TOKEN是否存在
     *
     * @param key   用户ID
     * @param token 用户TOKEN
     * @return 是否存在该用户TOKEN，true 表示存在，false 表示不存在
     */
    boolean exist(String key, String token);

    /**
     * 根据TOKEN判断该用户是否可以使用该接口
     *
     * @param key   用户ID
     * @param token 用户TOKEN
     * @param url   接口地址
     * @return 是否允许使用该接口，true 允许使用，false 不允许
     */
    boolean auth(String key, String token, String url);

    /**
     * 设置用户可用资源
     *
     * @param key       用户ID
     * @param resources 资源
     * @return 添加状态，true 表示添加成功，false 表示添加失败
     */
    boolean addAdminResources(String key, String[] resources);
}
