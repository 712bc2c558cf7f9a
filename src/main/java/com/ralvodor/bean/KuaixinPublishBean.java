/*
 * Serializable description of a publish target, filled in one step by the static build factory.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * Where an article (kuaixin) is published: the kindergarten and the chosen classes.
 */
public class KuaixinPublishBean implements Serializable {
    public String kindergartenId;
    /**
     * build stores this string as given, with no splitting or checks.
     */
    public String checkinIds;
    public String classIds;
    public String kindergartenName;
    public String senderName;

    public static KuaixinPublishBean build(String kindergartenId, String checkinIds, String classIds,
                                           String kindergartenName, String senderName) {
        KuaixinPublishBean bean = new KuaixinPublishBean();
        bean.kindergartenId = kindergartenId;
        bean.checkinIds = checkinIds;
        bean.classIds = classIds;
        bean.kindergartenName = kindergartenName;
        bean.senderName = senderName;
        return bean;
    }
}
