package com.cydelor.challenge.setting;

/**
 * One reason offered for deleting the account: its label (option), whether it takes free text,
 * its position, whether it is picked, and the text sent for it (reason).
 */
public class DeleteAccountReason {
    public final String option;
    public final boolean withInput;
    public final int index;
    public boolean selected;
    public String reason = "";

    public DeleteAccountReason(String option, boolean withInput, int index) {
        this.option = option;
        this.withInput = withInput;
        this.index = index;
    }
}
