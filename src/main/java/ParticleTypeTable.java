/**
 * Holds a shared static array of particle types and writes fixed tuning values into entries 12 to
 * 16. initDefaults only assigns fields, so the array and those five entries must already exist
 * before it is called, or it throws NullPointerException. Each entry gets an id equal to its index
 * and a kind from 1 to 5 in order. All five share layer 2, scale 1, fade 0.3 and lifetime 2, and
 * differ in size, drag and their value arrays.
 */
public final class ParticleTypeTable {

	public static ParticleType[] types;

	public static void initDefaults() {
		types[12].id = 12;
		types[12].kind = 1;
		types[12].layer = 2;
		types[12].scale = 1.0f;
		types[12].size = 6.0f;
		types[12].fade = 0.3f;
		types[12].drag = 0.43f;
		types[12].lifetime = 2.0f;
		// Every stepValues array written here has even length, laid out as value pairs.
		float[] stepValues12 = { 17.0f, 1.3f, 18.0f, 1.3f, 19.0f, 1.3f, 20.0f, 1.3f, 22.0f, 1.3f, 21.0f, 1.3f };
		types[12].stepValues = stepValues12;
		ParticleType[] types = ParticleTypeTable.types;

		types[13].id = 13;
		types[13].kind = 2;
		types[13].layer = 2;
		types[13].scale = 1.0f;
		types[13].size = 6.0f;
		types[13].fade = 0.3f;
		types[13].drag = 0.23f;
		types[13].lifetime = 2.0f;
		// Each rotationPairs array also has even length, while type 12 gets none and keeps
		// whatever it held before.
		float[] rotationPairs13 = { 2.0f, 1.2f, 0.0f, 2.4f };
		types[13].rotationPairs = rotationPairs13;
		float[] stepValues13 = { 0.0f, 1.4f, 17.0f, 1.3f, 18.0f, 1.3f, 19.0f, 1.3f, 20.0f, 1.3f, 22.0f, 1.3f, 21.0f,
				1.3f };
		types[13].stepValues = stepValues13;
		ParticleType[] types1 = ParticleTypeTable.types;

		types[14].id = 14;
		types[14].kind = 3;
		types[14].layer = 2;
		types[14].scale = 1.0f;
		types[14].size = 4.5f;
		types[14].fade = 0.3f;
		types[14].drag = 0.25f;
		types[14].lifetime = 2.0f;
		float[] rotationPairs14 = { 2.0f, 4.0f };
		types[14].rotationPairs = rotationPairs14;
		float[] stepValues14 = { 2.0f, 1.6f, 17.0f, 1.3f, 18.0f, 1.3f, 19.0f, 1.3f, 20.0f, 1.3f, 22.0f, 1.3f, 21.0f,
				1.3f };
		types[14].stepValues = stepValues14;
		ParticleType[] types2 = ParticleTypeTable.types;

		types[15].id = 15;
		types[15].kind = 4;
		types[15].layer = 2;
		types[15].scale = 1.0f;
		types[15].size = 4.5f;
		types[15].fade = 0.3f;
		types[15].drag = 0.23f;
		types[15].lifetime = 2.0f;
		float[] rotationPairs15 = { 2.0f, 0.8f, 0.0f, 0.8f, 1.0f, 1.0f };
		types[15].rotationPairs = rotationPairs15;
		float[] stepValues15 = { 17.0f, 1.3f, 18.0f, 1.3f, 19.0f, 1.3f, 20.0f, 1.3f, 22.0f, 1.3f, 21.0f, 1.3f, 2.0f,
				1.2f, 0.0f, 1.2f, 1.0f, 1.2f };
		types[15].stepValues = stepValues15;
		ParticleType[] types3 = ParticleTypeTable.types;

		types[16].id = 16;
		types[16].kind = 5;
		types[16].layer = 2;
		types[16].scale = 1.0f;
		types[16].size = 6.0f;
		types[16].fade = 0.3f;
		// At 0.03, type 16 has by far the lowest drag of the five, against 0.23 to 0.43 for the
		// others.
		types[16].drag = 0.03f;
		types[16].lifetime = 2.0f;
		float[] rotationPairs16 = { 2.0f, 2.0f, 0.0f, 0.8f, 1.0f, 3.15f };
		types[16].rotationPairs = rotationPairs16;
		float[] stepValues16 = { 17.0f, 1.3f, 18.0f, 1.3f, 19.0f, 1.3f, 20.0f, 1.3f, 22.0f, 1.3f, 21.0f, 1.3f, 1.0f,
				1.1f };
		types[16].stepValues = stepValues16;
		ParticleType[] types4 = ParticleTypeTable.types;
	}

}
