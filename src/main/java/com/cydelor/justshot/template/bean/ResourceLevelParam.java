package com.cydelor.justshot.template.bean;

/** Body of the request that asks the server for the charge level of a resource. */
public class ResourceLevelParam {
}
