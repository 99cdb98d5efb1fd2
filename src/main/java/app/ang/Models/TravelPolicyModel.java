/*
 * Serializable holder for a travel policy's id, subject and effective date, all kept as String
 * with plain getters and setters, so a whole instance can be written out through Java
 * serialization.
 */
package app.ang.Models;

import java.io.Serializable;

public class TravelPolicyModel implements Serializable {

    String policy_id, policy_subject, effective_date;

    public String getPolicy_id() {
        return policy_id;
    }

    public void setPolicy_id(String policy_id) {
        this.policy_id = policy_id;
    }

    public String getPolicy_subject() {
        return policy_subject;
    }

    public void setPolicy_subject(String policy_subject) {
        this.policy_subject = policy_subject;
    }

    public String getEffective_date() {
        return effective_date;
    }

    public void setEffective_date(String effective_date) {
        this.effective_date = effective_date;
    }
}
