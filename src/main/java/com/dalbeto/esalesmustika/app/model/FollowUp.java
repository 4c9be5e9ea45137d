/*
 * A prospect's follow-up as GetListProspectFUSA lists it (FollowUpID, Nama, Ket, ProspectID,
 * UserID, TglInput) with its comments (Komentar). Serializable, so the list screen can pass it to
 * the detail screen as an Intent extra.
 */
package com.dalbeto.esalesmustika.app.model;

import java.io.Serializable;
import java.util.List;

public class FollowUp implements Serializable {

    private String followUpId;
    private String note;
    private String name;
    private String prospectId;
    private String userId;
    private String inputDate;
    private List<Comment> comments;

    public String getFollowUpId() {
        return followUpId;
    }

    public void setFollowUpId(String followUpId) {
        this.followUpId = followUpId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProspectId(String prospectId) {
        this.prospectId = prospectId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setInputDate(String inputDate) {
        this.inputDate = inputDate;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /** One comment on a follow-up (TglInput, UserID, FollowUpID, Comment, InputBy). */
    public static class Comment implements Serializable {

        private String inputDate;
        private String userId;
        private String followUpId;
        private String comment;
        private String inputBy;

        public void setInputDate(String inputDate) {
            this.inputDate = inputDate;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setFollowUpId(String followUpId) {
            this.followUpId = followUpId;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getInputBy() {
            return inputBy;
        }

        public void setInputBy(String inputBy) {
            this.inputBy = inputBy;
        }
    }
}
