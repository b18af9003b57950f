package com.cydelor.challenge.server.model;

import java.io.Serializable;
import java.util.Map;

/** One function switch of the server: its name, status (1 open) and its settings. */
public class SwitchPairResult implements Serializable {
    public String funcSwitch;
    public int status;
    public Map<String, String> config;
}
