/*
 * Boots the Spring application; component scanning starts from this package, so beans under
 * cn.obdevik are picked up.
 */
package cn.obdevik;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SecurityApplication {

    public static void main(String[] args) {
        SpringApplication.run(SecurityApplication.class, args);
    }
}
