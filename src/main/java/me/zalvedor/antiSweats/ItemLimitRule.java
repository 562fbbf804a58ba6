package me.zalvedor.antiSweats;

import org.bukkit.Material;

/**
 * Classifies rules that follow the `<MATERIAL>_limit`
 * pattern (e.g. `IRON_INGOT_limit`, `DIAMOND_limit`, `EXPERIENCE_BOTTLE_limit`).
 *
 * It does not check whether the limit value is sane. This class just
 * answers the question "is this rule key an item-limit rule, and if so
 * what material does it target?"
 */
public final class ItemLimitRule {

    /** Suffix appended to an item's material name to form an item-limit rule key. */
    public static final String SUFFIX = "_limit";

    public final Material material;
    /** Original rule key, e.g. "IRON_INGOT_limit". */
    public final String ruleKey;

    private ItemLimitRule(Material material, String ruleKey) {
        this.material = material;
        this.ruleKey = ruleKey;
    }

    /** Quick syntactic check - does the key end in "_limit" and have a non-empty prefix? */
    public static boolean isItemLimitRuleFormat(String ruleKey) {
        return ruleKey != null
                && ruleKey.endsWith(SUFFIX)
                && ruleKey.length() > SUFFIX.length();
    }

    /**
     * Parses a rule key into an ItemLimitRule. Returns null if the key
     * isn't in item-limit format or the material name can't be resolved.
     */
    public static ItemLimitRule parse(String ruleKey) {
        if (!isItemLimitRuleFormat(ruleKey)) {
            return null;
        }
        String materialName = ruleKey.substring(0, ruleKey.length() - SUFFIX.length());
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            return null;
        }
        return new ItemLimitRule(material, ruleKey);
    }

    /** Builds a rule key from a material, e.g. IRON_INGOT -> "IRON_INGOT_limit". */
    public static String ruleKeyFor(Material material) {
        return material.name() + SUFFIX;
    }
}
