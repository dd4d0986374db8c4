package kd.hr.hlcm.business.vaildator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 签署单校验器集合。A validator answers null or "" when the bill passes, otherwise the message.
 */
public class ValidatorHolder {

    private final DynamicObject signObj;

    private final List<Function<DynamicObject, String>> validators = new ArrayList<>();

    public ValidatorHolder(DynamicObject signObj) {
        this.signObj = signObj;
    }

    public void addValidator(Function<DynamicObject, String> validator) {
        validators.add(validator);
    }

    /**
     * Runs the validators in the order added: the first message, or null when all pass.
     */
    public Object startValidate() {
        for (Function<DynamicObject, String> validator : validators) {
            String message = validator.apply(signObj);
            if (HRStringUtils.isNotEmpty(message)) {
                return message;
            }
        }
        return null;
    }

    public List<Function<DynamicObject, String>> getValidators() {
        return validators;
    }

    public DynamicObject getSignObj() {
        return signObj;
    }
}
