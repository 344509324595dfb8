/*
 * Keeps a private SharedPreferences file in which both names and values are AES/CBC-encrypted and
 * Base64-encoded on the way in and decrypted on the way out. Names go through encryptKey with a
 * fixed IV, so the same name always maps to the same stored key and lookups by plain name work.
 * Values go through encrypt with a fresh random IV kept in front of the ciphertext. Typed getters
 * decrypt the text and parse it, and the Editor stores String.valueOf of each value. Listener
 * registrations are wrapped so callers see plain names and this object.
 */
package cn.com.cylalix.bleswiping.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * A SharedPreferences file whose keys and values are stored AES-encrypted with a key made from
 * the password: keys the same way every time (so they can be looked up), values with a new
 * random IV each time. Every value is kept as encrypted text and parsed back by the typed
 * getters.
 */
public class SecurePreferences implements SharedPreferences {

	/**
	 * Names and values are turned into bytes and back as UTF-8 on every path, so stored data does
	 * not depend on the device's default charset.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Source of the per-value IVs, shared by every SecurePreferences instance.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The backing file; every entry this class writes to it has an encrypted Base64 name and
	 * value.
	 */
	private final SharedPreferences prefs;
	/**
	 * AES key derived once in the constructor and used by every crypt call.
	 */
	private final SecretKeySpec key;
	/**
	 * Maps each caller's listener to the wrapper actually registered with prefs, so unregistering
	 * can find that wrapper again.
	 */
	private final Map<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> listeners =
			new HashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener>();

	/**
	 * The same password must be used to read what was written, since a different password gives a
	 * different key and then neither names nor values match.
	 */
	public SecurePreferences(Context context, String password, String prefFileName) {
		prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		try {
			// The SHA-256 digest is 32 bytes and only its first 16 are used, so any password,
			// however long, becomes a 16-byte AES-128 key.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8));
			key = new SecretKeySpec(hash, 0, 16, "AES");
		} catch (GeneralSecurityException e) {
			// Rethrown unchecked because the constructor declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Deterministic: with a fixed IV and key, the same name always gives the same Base64 text,
	 * which is what lets getString, contains and remove find an entry by its plain name.
	 */
	private String encryptKey(String name) {
		return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, new byte[16], name.getBytes(UTF8)),
				Base64.NO_WRAP);
	}

	/**
	 * Inverse of encryptKey, used where stored names are enumerated: in getAll and in change
	 * callbacks.
	 */
	private String decryptKey(String stored) {
		return new String(crypt(Cipher.DECRYPT_MODE, new byte[16], Base64.decode(stored,
				Base64.NO_WRAP)), UTF8);
	}

	/**
	 * Each call draws a new IV, so storing the same value twice gives different stored text. The
	 * layout is 16 IV bytes followed by the ciphertext; for example, a 5-byte value pads to one
	 * 16-byte block, so 32 bytes are Base64-encoded.
	 */
	private String encrypt(String value) {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		byte[] cipher = crypt(Cipher.ENCRYPT_MODE, iv, value.getBytes(UTF8));
		byte[] out = new byte[iv.length + cipher.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(cipher, 0, out, iv.length, cipher.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Splits the layout written by encrypt: the first 16 bytes are the IV and the rest is the
	 * ciphertext. A null input, meaning an absent entry, is passed through as null so callers can
	 * fall back to their defaults.
	 */
	private String decrypt(String stored) {
		if (stored == null) {
			return null;
		}
		byte[] in = Base64.decode(stored, Base64.NO_WRAP);
		byte[] iv = new byte[16];
		System.arraycopy(in, 0, iv, 0, iv.length);
		byte[] cipher = new byte[in.length - iv.length];
		System.arraycopy(in, iv.length, cipher, 0, cipher.length);
		return new String(crypt(Cipher.DECRYPT_MODE, iv, cipher), UTF8);
	}

	/**
	 * A new Cipher is created for each call, so no cipher state is shared between calls. Any
	 * GeneralSecurityException, including a padding failure while decrypting, surfaces as
	 * IllegalStateException.
	 */
	private byte[] crypt(int mode, byte[] iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, key, new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The decrypted value text of the key, or null when it is not stored. */
	private String read(String name) {
		// The name is encrypted exactly as on write so that the stored entry is found.
		return decrypt(prefs.getString(encryptKey(name), null));
	}

	/**
	 * Rebuilds the map under plain names. String entries are treated as single values and anything
	 * else as a set written by putStringSet. Typed values come back as their decrypted text, so an
	 * int stored as 42 appears as "42", not as an Integer.
	 */
	@Override
	public Map<String, ?> getAll() {
		Map<String, Object> all = new HashMap<String, Object>();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			Object value = entry.getValue();
			all.put(decryptKey(entry.getKey()), value instanceof String ? decrypt((String) value)
					: decryptSet(value));
		}
		return all;
	}

	/**
	 * Builds a new set; the set passed in is only read.
	 */
	@SuppressWarnings("unchecked")
	private Set<String> decryptSet(Object stored) {
		Set<String> values = new HashSet<String>();
		for (String value : (Set<String>) stored) {
			values.add(decrypt(value));
		}
		return values;
	}

	@Override
	public String getString(String name, String defValue) {
		String value = read(name);
		return value != null ? value : defValue;
	}

	@Override
	public Set<String> getStringSet(String name, Set<String> defValues) {
		// Sets are stored as a set of encrypted strings rather than as one encrypted string, so
		// they are looked up with getStringSet instead of read.
		Set<String> stored = prefs.getStringSet(encryptKey(name), null);
		return stored != null ? decryptSet(stored) : defValues;
	}

	@Override
	public int getInt(String name, int defValue) {
		String value = read(name);
		// Every value is stored as text, so it is parsed here; text in another form, such as
		// "1.5", makes Integer.parseInt throw NumberFormatException.
		return value != null ? Integer.parseInt(value) : defValue;
	}

	@Override
	public long getLong(String name, long defValue) {
		String value = read(name);
		return value != null ? Long.parseLong(value) : defValue;
	}

	@Override
	public float getFloat(String name, float defValue) {
		String value = read(name);
		return value != null ? Float.parseFloat(value) : defValue;
	}

	@Override
	public boolean getBoolean(String name, boolean defValue) {
		String value = read(name);
		// parseBoolean gives true only for "true" in any letter case, so any other stored text
		// reads as false.
		return value != null ? Boolean.parseBoolean(value) : defValue;
	}

	@Override
	public boolean contains(String name) {
		// Compares only the encrypted form of the name; nothing is decrypted.
		return prefs.contains(encryptKey(name));
	}

	@Override
	public SharedPreferences.Editor edit() {
		return new Editor();
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(
			final OnSharedPreferenceChangeListener listener) {
		// The wrapper passes this object instead of the raw prefs to the caller's listener and
		// decrypts the name, leaving a null name as null.
		OnSharedPreferenceChangeListener wrapper = new OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String name) {
				listener.onSharedPreferenceChanged(SecurePreferences.this,
						name == null ? null : decryptKey(name));
			}
		};
		// Kept so that the same wrapper object can be unregistered later, since prefs only knows
		// the wrapper.
		listeners.put(listener, wrapper);
		prefs.registerOnSharedPreferenceChangeListener(wrapper);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		// A listener that was never registered here has no wrapper and is ignored.
		OnSharedPreferenceChangeListener wrapper = listeners.remove(listener);
		if (wrapper != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(wrapper);
		}
	}

	/**
	 * Writes encrypted keys and values to the underlying file; a null value removes the key.
	 */
	public class Editor implements SharedPreferences.Editor {

		/**
		 * One underlying editor per Editor; every put and remove is staged there and written only
		 * by commit or apply.
		 */
		private final SharedPreferences.Editor editor = prefs.edit();

		/**
		 * Shared path for every scalar type: the value becomes text through String.valueOf and is
		 * then encrypted, so an int 7 is stored as the encrypted text "7". A null value, which
		 * only putString can pass, removes the entry instead.
		 */
		private Editor put(String name, Object value) {
			if (value == null) {
				editor.remove(encryptKey(name));
			} else {
				editor.putString(encryptKey(name), encrypt(String.valueOf(value)));
			}
			return this;
		}

		@Override
		public Editor putString(String name, String value) {
			return put(name, value);
		}

		@Override
		public Editor putStringSet(String name, Set<String> values) {
			// A null set removes the entry, matching put's rule for null values.
			if (values == null) {
				return remove(name);
			}
			// Each member is encrypted with its own random IV.
			Set<String> encrypted = new HashSet<String>();
			for (String value : values) {
				encrypted.add(encrypt(value));
			}
			editor.putStringSet(encryptKey(name), encrypted);
			return this;
		}

		@Override
		public Editor putInt(String name, int value) {
			return put(name, value);
		}

		@Override
		public Editor putLong(String name, long value) {
			return put(name, value);
		}

		@Override
		public Editor putFloat(String name, float value) {
			return put(name, value);
		}

		@Override
		public Editor putBoolean(String name, boolean value) {
			return put(name, value);
		}

		@Override
		public Editor remove(String name) {
			editor.remove(encryptKey(name));
			return this;
		}

		@Override
		public Editor clear() {
			// Clears every entry in the backing file.
			editor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return editor.commit();
		}

		@Override
		public void apply() {
			editor.apply();
		}
	}
}
