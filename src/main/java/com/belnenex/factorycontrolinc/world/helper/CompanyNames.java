/*
 * Holds the fixed table of company entries, each built from a display name and a key string.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.belnenex.factorycontrolinc.world.data.Company;

public final class CompanyNames {

    /**
     * The first entry is the player's own company; the others follow in a set order.
     */
    public static final Company[] companies = {
            new Company("Player", "cl_player"),
            new Company("One", "cl_one"),
            new Company("T-Cell", "cl_t_cell"),
            new Company("Rec Ind", "cl_rec_ind"),
            new Company("Gear Inc.", "cl_gear_inc"),
            new Company("Aestra Inc.", "cl_aestra_inc"),
            new Company("Dot Industry", "cl_dot_ind"),
            new Company("D-Corp", "cl_d_corp"),
            new Company("Kiwi", "cl_kiwi"),
            new Company("Utpal", "cl_utpal"),
            new Company("Bionic", "cl_bionic"),
            new Company("Vision", "cl_vision"),
            new Company("Octagon", "cl_octagon"),
            new Company("Zonic", "cl_zonic"),
            new Company("Carbon", "cl_carbon")
    };
}
