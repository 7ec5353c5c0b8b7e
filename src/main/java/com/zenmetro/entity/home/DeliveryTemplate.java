/*
 * Plain data holder for a shop's delivery template: ids, a billing type, a delivery company and a
 * template name, plus a list of DeliveryTemplateExtends detail rows. Nothing is checked or
 * computed. The setter stores the list reference as given and the getter returns that same list,
 * so changes a caller makes to it show up in the template.
 */
package com.zenmetro.entity.home;

import java.util.List;

public class DeliveryTemplate {
    private long deliverID;
    private int shopID;
    private String billingType;
    private String companyDeliver;
    private String templateName;
    /**
     * Null until setDeliveryTemplateExtends runs; no empty list is created by default.
     */
    private List<DeliveryTemplateExtends> deliveryTemplateExtends;

    public long getDeliverID() {
        return deliverID;
    }

    public void setDeliverID(long deliverID) {
        this.deliverID = deliverID;
    }

    public int getShopID() {
        return shopID;
    }

    public void setShopID(int shopID) {
        this.shopID = shopID;
    }

    public String getBillingType() {
        return billingType;
    }

    public void setBillingType(String billingType) {
        this.billingType = billingType;
    }

    public String getCompanyDeliver() {
        return companyDeliver;
    }

    public void setCompanyDeliver(String companyDeliver) {
        this.companyDeliver = companyDeliver;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public List<DeliveryTemplateExtends> getDeliveryTemplateExtends() {
        return deliveryTemplateExtends;
    }

    public void setDeliveryTemplateExtends(List<DeliveryTemplateExtends> deliveryTemplateExtends) {
        this.deliveryTemplateExtends = deliveryTemplateExtends;
    }
}
