package me.zalvedor.antiSweats;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

/**
 * Registry of the resources Anti-Sweats can block or cap via the rule
 * system. Each entry groups the related materials together so listeners can
 * operate generically per resource.
 */
public final class CappedResource {

    /** Human-readable name used in player-facing messages (e.g., "diamond"). */
    public final String displayName;
    /** Rule key whose presence restricts mining the resource. */
    public final String blockRule;
    /** Rule key whose presence sets a per-player mining cap. */
    public final String capRule;
    /** All block variants counted by this resource. */
    public final Set<Material> ores;

    private CappedResource(String displayName, String blockRule, String capRule, Set<Material> ores) {
        this.displayName = displayName;
        this.blockRule = blockRule;
        this.capRule = capRule;
        this.ores = ores;
    }

    public static final CappedResource DIAMOND = new CappedResource(
            "diamond",
            "diamond-mining",
            "diamond-mining-cap",
            Set.of(Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE)
    );

    public static final CappedResource GOLD = new CappedResource(
            "gold",
            "gold-mining",
            "gold-mining-cap",
            Set.of(Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE, Material.NETHER_GOLD_ORE)
    );

    public static final CappedResource COBWEB = new CappedResource(
            "cobweb",
            "cobweb-mining",
            "cobweb-mining-cap",
            Set.of(Material.COBWEB)
    );

    public static final CappedResource[] ALL_RESOURCES = { DIAMOND, GOLD, COBWEB };

    private static final Map<String, CappedResource> BY_RULE_KEY = buildRegistry();

    private static Map<String, CappedResource> buildRegistry() {
        Map<String, CappedResource> map = new LinkedHashMap<>();
        for (CappedResource r : ALL_RESOURCES) {
            map.put(r.blockRule, r);
            map.put(r.capRule, r);
        }
        return map;
    }

    /** Lookup a resource by either its block-rule or cap-rule key. Returns null if unknown. */
    public static CappedResource byRuleKey(String ruleKey) {
        return BY_RULE_KEY.get(ruleKey);
    }

    /** Lookup a resource by any of its ore materials. Returns null if not recognized. */
    public static CappedResource byMaterial(Material material) {
        for (CappedResource r : ALL_RESOURCES) {
            if (r.ores.contains(material)) {
                return r;
            }
        }
        return null;
    }

    /** All rule keys (both block + cap) across every resource. */
    public static Set<String> allRuleKeys() {
        return BY_RULE_KEY.keySet();
    }
}
