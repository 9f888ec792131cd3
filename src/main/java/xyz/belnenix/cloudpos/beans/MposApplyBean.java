package xyz.belnenix.cloudpos.beans;

/**
 * A service request of the list (List/service); the same record as ServiceDetailsBean plus its id.
 */
public class MposApplyBean extends ServiceDetailsBean {
    /**
     * There is no setter, so only reflective parsing of the list response fills id.
     */
    private String id;

    public String getId() {
        return id;
    }
}
