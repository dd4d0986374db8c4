package kd.hr.hlcm.common.enums;

/**
 * Rule-engine scenes of the sign bills: the scene number is the bill form id, and the bill goes in
 * and comes back under its base entity name.
 */
public enum RuleEngineSceneEnum {
    CONTRACT_NEW("hlcm_contractapplynew"),
    CONTRACT_RENEW("hlcm_contractapplyrenew"),
    CONTRACT_CHANGE("hlcm_contractapplychange"),
    CONTRACT_CANCEL("hlcm_contractapplycancel"),
    EMP_NEW("hlcm_empprotocolnew"),
    OTHER_NEW("hlcm_otheragreements");

    private final String sceneNumber;

    RuleEngineSceneEnum(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getCommonParam() {
        return "hlcm_contractapplybase";
    }
}
