package io.rong.imlib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the RongCloud IM client's message type name (see RongIMClient). */
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTag {
    String value();
}
