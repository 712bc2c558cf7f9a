/*
 * Adds the member's photo field to the shared base reply.
 */
package com.ralvodor.parseBean;

import com.ralvodor.sharelibrary.base.BaseBean;

/**
 * teacher_member_imid：按聊天账号查到的成员
 */
public class MemberImidParseBean extends BaseBean {
    public String photo;
}
