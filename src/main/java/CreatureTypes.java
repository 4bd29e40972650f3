/**
 * Static registry of 94 CreatureType slots indexed by id. initTypes must run before getType. It
 * creates every slot, then configures chosen ids with a stats row, shape row, cost and, for many
 * of them, a preset base health, finishing through registerLateTypes. Ids 84, 87 and 89–92 stay
 * unconfigured, with typeId -1 and null stats and shape. getType returns a slot or null, and
 * getCategory sorts ids into three groups without reading the table.
 */
public final class CreatureTypes {
    private static CreatureType[] types;
    private static boolean initialized;
    public static String[] names;

    private CreatureTypes() {
    }

    public static void initTypes() {
        // Later calls return at once, so the table survives together with any baseHealth values
        // Creature has written back into it.
        if (initialized) return;
        initialized = true;
        types = new CreatureType[94];
        int i = 0;
        // Every slot is filled first, so getType never returns null for an id in range, even one
        // that is never configured.
        while (true) {
            if (i >= types.length) {
                break;
            }
            types[i] = new CreatureType();
            ++i;
        }
        // The arguments are id, stats row, shape row and cost. Ids 2–7 share stats row 24 and
        // differ only in shape.
        types[0].configure((short) 0, (short) 23, (short) 23, 0);
        types[1].configure((short) 1, (short) 25, (short) 24, 0);
        types[2].configure((short) 2, (short) 24, (short) 9, 0);
        types[3].configure((short) 3, (short) 24, (short) 10, 0);
        types[4].configure((short) 4, (short) 24, (short) 11, 0);
        types[5].configure((short) 5, (short) 24, (short) 12, 0);
        types[6].configure((short) 6, (short) 24, (short) 13, 0);
        types[7].configure((short) 7, (short) 24, (short) 14, 0);
        types[8].configure((short) 8, (short) 25, (short) 56, 0);
        types[9].configure((short) 9, (short) 25, (short) 57, 0);
        types[10].configure((short) 10, (short) 25, (short) 58, 0);
        types[11].configure((short) 11, (short) 25, (short) 59, 0);
        // A preset base health makes Creature use this value instead of deriving one from shape
        // size.
        types[12].configure((short) 12, (short) 0, (short) 60, 500); types[12].baseHealth = 30.0F;
        // The ranges 13–24, 25–36 and 37–48 repeat the same id-to-shape mapping (0, 1, 2, 3, 4, 7,
        // 8, 5, 17, 18, 21, 22 in id order). They differ only in stats row and preset health.
        types[13].configure((short) 13, (short) 0, (short) 0, 500); types[13].baseHealth = 20.0F;
        types[14].configure((short) 14, (short) 0, (short) 1, 500); types[14].baseHealth = 40.0F;
        types[15].configure((short) 15, (short) 0, (short) 2, 500); types[15].baseHealth = 60.0F;
        types[16].configure((short) 16, (short) 0, (short) 3, 500); types[16].baseHealth = 50.0F;
        types[17].configure((short) 17, (short) 0, (short) 4, 500); types[17].baseHealth = 80.0F;
        // Statement order does not matter, because each call writes only its own slot, so id 20
        // may be set before 18.
        types[20].configure((short) 20, (short) 0, (short) 5, 500); types[20].baseHealth = 120.0F;
        types[18].configure((short) 18, (short) 0, (short) 7, 500); types[18].baseHealth = 70.0F;
        types[19].configure((short) 19, (short) 0, (short) 8, 500); types[19].baseHealth = 100.0F;
        types[21].configure((short) 21, (short) 0, (short) 17, 500); types[21].baseHealth = 150.0F;
        types[22].configure((short) 22, (short) 0, (short) 18, 500); types[22].baseHealth = 200.0F;
        types[23].configure((short) 23, (short) 0, (short) 21, 500); types[23].baseHealth = 80.0F;
        types[24].configure((short) 24, (short) 0, (short) 22, 500); types[24].baseHealth = 70.0F;
        types[25].configure((short) 25, (short) 1, (short) 0, 500); types[25].baseHealth = 30.0F;
        types[26].configure((short) 26, (short) 1, (short) 1, 500); types[26].baseHealth = 60.0F;
        types[27].configure((short) 27, (short) 1, (short) 2, 500); types[27].baseHealth = 100.0F;
        types[28].configure((short) 28, (short) 1, (short) 3, 500); types[28].baseHealth = 80.0F;
        types[29].configure((short) 29, (short) 1, (short) 4, 500); types[29].baseHealth = 140.0F;
        types[32].configure((short) 32, (short) 1, (short) 5, 500); types[32].baseHealth = 160.0F;
        types[30].configure((short) 30, (short) 1, (short) 7, 500); types[30].baseHealth = 120.0F;
        types[31].configure((short) 31, (short) 1, (short) 8, 500); types[31].baseHealth = 140.0F;
        types[33].configure((short) 33, (short) 1, (short) 17, 500); types[33].baseHealth = 300.0F;
        types[34].configure((short) 34, (short) 1, (short) 18, 500); types[34].baseHealth = 600.0F;
        types[35].configure((short) 35, (short) 1, (short) 21, 500); types[35].baseHealth = 140.0F;
        types[36].configure((short) 36, (short) 1, (short) 22, 500); types[36].baseHealth = 140.0F;
        types[37].configure((short) 37, (short) 2, (short) 0, 500); types[37].baseHealth = 13.0F;
        types[38].configure((short) 38, (short) 2, (short) 1, 500); types[38].baseHealth = 26.0F;
        types[39].configure((short) 39, (short) 2, (short) 2, 500); types[39].baseHealth = 40.0F;
        types[40].configure((short) 40, (short) 2, (short) 3, 500); types[40].baseHealth = 33.0F;
        types[41].configure((short) 41, (short) 2, (short) 4, 500); types[41].baseHealth = 53.0F;
        types[44].configure((short) 44, (short) 2, (short) 5, 500); types[44].baseHealth = 70.0F;
        types[42].configure((short) 42, (short) 2, (short) 7, 500); types[42].baseHealth = 47.0F;
        types[43].configure((short) 43, (short) 2, (short) 8, 500); types[43].baseHealth = 65.0F;
        types[45].configure((short) 45, (short) 2, (short) 17, 500); types[45].baseHealth = 100.0F;
        types[46].configure((short) 46, (short) 2, (short) 18, 500); types[46].baseHealth = 125.0F;
        types[47].configure((short) 47, (short) 2, (short) 21, 500); types[47].baseHealth = 53.0F;
        types[48].configure((short) 48, (short) 2, (short) 22, 500); types[48].baseHealth = 48.0F;
        // Pigs 49–54 each get their own stats row, from 17 to 22, their own shape and cost 5000.
        types[49].configure((short) 49, (short) 17, (short) 25, 5000); types[49].baseHealth = 4.0F;
        types[50].configure((short) 50, (short) 18, (short) 26, 5000); types[50].baseHealth = 10.0F;
        types[51].configure((short) 51, (short) 19, (short) 27, 5000); types[51].baseHealth = 20.0F;
        types[54].configure((short) 54, (short) 20, (short) 29, 5000); types[54].baseHealth = 100.0F;
        types[52].configure((short) 52, (short) 21, (short) 28, 5000); types[52].baseHealth = 15.0F;
        types[53].configure((short) 53, (short) 22, (short) 30, 5000); types[53].baseHealth = 30.0F;
        // Every projectile, 55–59, starts with health 2, and applyDamage later keeps them at 1 or
        // more.
        types[55].configure((short) 55, (short) 12, (short) 31, 100); types[55].baseHealth = 2.0F;
        types[57].configure((short) 57, (short) 13, (short) 32, 100); types[57].baseHealth = 2.0F;
        types[56].configure((short) 56, (short) 14, (short) 33, 100); types[56].baseHealth = 2.0F;
        types[58].configure((short) 58, (short) 15, (short) 34, 100); types[58].baseHealth = 2.0F;
        types[59].configure((short) 59, (short) 16, (short) 35, 100); types[59].baseHealth = 2.0F;
        // These ids keep baseHealth -1, so the first Creature built for each derives health from
        // shape size times stats.lifetime and stores it here.
        types[61].configure((short) 61, (short) 3, (short) 36, 500);
        types[62].configure((short) 62, (short) 3, (short) 40, 500);
        types[65].configure((short) 65, (short) 3, (short) 37, 500);
        types[60].configure((short) 60, (short) 4, (short) 38, 500);
        types[66].configure((short) 66, (short) 3, (short) 41, 500);
        types[63].configure((short) 63, (short) 3, (short) 42, 500);
        types[64].configure((short) 64, (short) 3, (short) 39, 500);
        // Shares shape 38 with id 60 but uses another stats row and cost.
        types[93].configure((short) 93, (short) 7, (short) 38, 50);
        types[69].configure((short) 69, (short) 9, (short) 43, 100);
        types[67].configure((short) 67, (short) 9, (short) 43, 100);
        types[68].configure((short) 68, (short) 9, (short) 43, 100);
        // Unlike 70–72, id 73 is configured with cost 0.
        types[73].configure((short) 73, (short) 9, (short) 9, 0);
        types[70].configure((short) 70, (short) 9, (short) 9, 100);
        types[71].configure((short) 71, (short) 9, (short) 14, 100);
        types[72].configure((short) 72, (short) 9, (short) 15, 100);
        types[88].configure((short) 88, (short) 9, (short) 61, 100);
        types[74].configure((short) 74, (short) 11, (short) 44, 500);
        types[74].baseHealth = 10.0F;
        types[75].configure((short) 75, (short) 6, (short) 45, 500);
        // The remaining configured ids are set up in the same way.
        registerLateTypes();
    }

    private static void registerLateTypes() {
        types[76].configure((short) 76, (short) 7, (short) 54, 500);
        types[77].configure((short) 77, (short) 7, (short) 54, 500);
        types[81].configure((short) 81, (short) 11, (short) 51, 500);
        types[82].configure((short) 82, (short) 11, (short) 52, 500);
        types[83].configure((short) 83, (short) 11, (short) 53, 500);
        types[78].configure((short) 78, (short) 11, (short) 50, 500);
        types[80].configure((short) 80, (short) 8, (short) 48, 500); types[80].baseHealth = 120.0F;
        types[79].configure((short) 79, (short) 11, (short) 49, 500);
        types[85].configure((short) 85, (short) 0, (short) 46, 500);
        types[86].configure((short) 86, (short) 10, (short) 55, 500); types[86].baseHealth = 8.0F;
    }

    /**
     * Returns null for negative ids or ids of 94 and above. An id in range returns its slot even
     * if it is unconfigured.
     */
    public static CreatureType getType(short typeIndex) {
        if (typeIndex >= 0 && typeIndex < types.length) {
            return types[typeIndex];
        }
        return null;
    }

    /**
     * Returns 0 for ids 2–7, 70 and 71, 2 for pigs 49–54, and 1 for everything else, including ids
     * outside the table, since no bounds check applies here.
     */
    public static int getCategory(short typeIndex) { if (typeIndex >= 2 && typeIndex <= 7 || typeIndex == 71 || typeIndex == 70) return 0; if (typeIndex >= 49 && typeIndex <= 54) return 2; return 1; }
}
