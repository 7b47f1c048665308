package com.oblarix.protecthor.repository.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Assignments {

    @Expose
    @SerializedName("content")
    private List<Assignment> content;

    public List<Assignment> getContent() {
        return content;
    }
}
