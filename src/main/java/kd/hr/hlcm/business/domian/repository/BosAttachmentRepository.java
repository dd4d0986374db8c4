package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 平台附件表（bos_attachment）数据访问
 */
public final class BosAttachmentRepository {

    private static final BosAttachmentRepository INSTANCE = new BosAttachmentRepository();

    private BosAttachmentRepository() {
    }

    public static BosAttachmentRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Attachment rows of one owner record. The table keeps the owner id as text. Never null.
     */
    public DynamicObject[] queryByInterId(String interId, String billType, String selectFields) {
        return CommonRepository.query("bos_attachment", selectFields, new QFilter[]{
                new QFilter("fbilltype", "=", billType), new QFilter("finterid", "=", interId)});
    }
}
