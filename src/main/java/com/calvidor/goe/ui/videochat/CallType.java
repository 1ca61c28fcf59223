/*
 * Fixed set of call screen kinds, each carrying the lowercase label that call analytics sends as
 * the call type.
 */
package com.calvidor.goe.ui.videochat;

/**
 * 通话界面枚举
 */
public enum CallType {

    CALLING("calling"),
    BEINGCALL("beingcall"),
    CALLING_GUIDE("calling_guide"),
    CALL_FAKE_VIDEO("call_fake_video"),
    BEINGCALL_SEDUCE("beingcall_seduce");

    private String label;

   CallType(String label){
        this.label = label;
    }

    public final String getLabel(){
        return label;
    }
}
