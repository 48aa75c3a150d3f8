package com.belrovio.bloodtower.hunt;

import org.jetbrains.annotations.Nullable;

/**
 * Catalogue des objets du commerce.
 *
 * <p>Chaque objet a :
 * <ul>
 *   <li>un identifiant stable,</li>
 *   <li>un prix et un nombre de charges,</li>
 *   <li>un <b>camp</b> {@link ShopItem.Side} : seuls les joueurs du bon camp
 *       peuvent l'acheter,</li>
 *   <li>un comportement instantané dans {@link SandboxItems} (hors partie).</li>
 * </ul>
 */
public enum ShopItem {
    // --- Traqueurs --------------------------------------------------------
    SCANNER("scanner",       25, Side.SEEKER, 3, false),
    /**
     * Arguments are id, price, side, charges, passive. Passive items carry 0 charges.
     */
    CANDLE("candle",         30, Side.SEEKER, 2, false),
    CLOAK("cloak",           45, Side.SEEKER, 1, false),
    PISTOL("pistol",         55, Side.SEEKER, 2, false),
    CANNIBAL("cannibal",     90, Side.SEEKER, 0, true),

    // --- Cachés -----------------------------------------------------------
    BOOTS("boots",           20, Side.HIDER, 0, true),
    SONAR("sonar",           25, Side.HIDER, 2, false),
    JAMMER("jammer",         30, Side.HIDER, 2, false),
    TAZER("tazer",           35, Side.HIDER, 1, false),
    DECOY("decoy",           45, Side.HIDER, 1, false),
    KRYPTONITE("kryptonite", 70, Side.HIDER, 1, false),
    SECOND_WIND("second_wind", 80, Side.HIDER, 0, true),

    // --- Polyvalents ------------------------------------------------------
    PORTAL("portal",         85, Side.ANY, 2, false),
    SHRINK("shrink",         40, Side.ANY, 1, false),

    // --- Jackpot ----------------------------------------------------------
    SWITCHER("switcher",    120, Side.HIDER, 1, false);

    /** Qui peut acheter cet objet. */
    public enum Side { SEEKER, HIDER, ANY }

    /** Identifiant stable (utilisé dans la commande d'achat). */
    public final String id;
    /** Prix en points. */
    public final int price;
    public final Side side;
    /** Nombre de charges. */
    public final int charges;
    /** Effet passif. */
    public final boolean passive;

    ShopItem(String id, int price, Side side, int charges, boolean passive) {
        this.id = id;
        this.price = price;
        this.side = side;
        this.charges = charges;
        this.passive = passive;
    }

    @Nullable
    public static ShopItem byId(String id) {
        for (ShopItem s : values()) {
            // Ids match case-insensitively in declaration order; an unknown id gives null.
            if (s.id.equalsIgnoreCase(id)) return s;
        }
        return null;
    }

    public String nameKey() {
        // Translation keys and the buy command both derive from id, so changing an id changes
        // both.
        return "bloodtower.hunt.item." + id;
    }

    public String descKey() {
        return "bloodtower.hunt.item." + id + ".desc";
    }

    /** L'objet existe-t-il dans cette variante ? */
    public boolean availableIn(HuntVariant variant) {
        // CANNIBAL is the only item that depends on the variant.
        return this != CANNIBAL || variant.allowsCannibal();
    }

    /** Peut-il être acheté par un joueur de ce camp ? */
    public boolean buyableBy(Side playerSide) {
        // ANY on either side matches, so a player whose side is ANY can buy every item.
        return side == Side.ANY || playerSide == Side.ANY || side == playerSide;
    }
}
