/*
 * Pairs a name and a logo with optional per-save company data.
 */
package com.belnenex.factorycontrolinc.world.data;

public final class Company {
    public String name;
    public String logo;
    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public CompanyData data;

    public Company(String name, String logo) {
        this.name = name;
        this.logo = logo;
    }
}
