/*
 * Reads a personnel file by id and copies the ids of its employee, depemp, cmpemp and person
 * references into a map.
 */
package kd.hr.hlcm.business.domian.service.hspm;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 人事档案服务实现
 */
public class HSPMFileServiceImpl implements IHSPMFileService {

    static final HSPMFileServiceImpl INSTANCE = new HSPMFileServiceImpl();

    @Override
    public Map<String, Object> getCardFieldByErManFileId(Long erManFileId) {
        Map<String, Object> card = new HashMap<>();
        DynamicObject file = CommonRepository.queryDynamicObjectByPk("hspm_ermanfile", null, erManFileId);
        // An unknown file leaves the map empty rather than null.
        if (file != null) {
            for (String field : new String[]{"employee", "depemp", "cmpemp", "person"}) {
                // Keys take an "_id" suffix; for example, employee becomes employee_id.
                card.put(field + "_id", file.getLong(field + ".id"));
            }
        }
        return card;
    }
}
