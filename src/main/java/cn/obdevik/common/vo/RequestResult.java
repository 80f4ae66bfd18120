/*
 * Response body holding one nested Status; Lombok supplies the getters that serialize it.
 */
package cn.obdevik.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 接口响应：{"status":{"code":…,"message":…}}
 */
@Data
public class RequestResult {

    private Status status;

    public RequestResult(int code, String message) {
        this.status = new Status(code, message);
    }

    @Data
    @AllArgsConstructor
    public static class Status {

        private int code;

        private String message;
    }
}
