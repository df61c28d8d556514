package tc.engsoft.bibleverses;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import tc.engsoft.bibleverses.billing.BillingProvider;

public class CatMemoConfig_5x2_v3 extends AppCompatActivity implements BillingProvider {

	private RewardedAd rewardedAd;

	boolean Finish ;
	private SharedPreferences prefs ;
	SharedPreferences.Editor prefsPE ;
	int i ;

	Dialog starnumdialog ;
	ImageView starnumimageView ;

	ImageView rewardedImageView ;
	Dialog rewardeddialog ;
	boolean AdType1_True ;

	ImageView star1imageView, star2imageView, star3imageView;

	private static final SecureRandom random = new SecureRandom();

	public static String encrypt(final String plainText, final String password) {
		final byte[] salt = generateSalt();
		final SecretKey key = deriveKey(password, salt);
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			final byte[] iv = generateIv(cipher.getBlockSize());
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

			final byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
			// The salt and IV are random on every call, so the same text and password give a
			// different result each time. Both are stored so that decrypt can rebuild the key.
			// With 16-byte AES blocks, a 5-byte UTF-8 text becomes 16 cipher bytes and a 16-byte
			// text becomes 32.
			return salt != null ? String.format("%s%s%s%s%s", toBase64(salt), "]", toBase64(iv), "]", toBase64(cipherText))
					: String.format("%s%s%s", toBase64(iv), "]", toBase64(cipherText));
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(final String encryptedText, final String password) {
		// Expects exactly the three-part salt]iv]ciphertext form that encrypt writes. The split is
		// unambiguous because ']' is never a Base64 character.
		final String[] strings = encryptedText.split("]");
		if (strings.length != 3) {
			throw new IllegalArgumentException("Invalid encypted text format");
		}
		final byte[] salt = fromBase64(strings[0]);
		final byte[] iv = fromBase64(strings[1]);
		final byte[] cipherBytes = fromBase64(strings[2]);
		final SecretKey key = deriveKey(password, salt);

		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// A wrong password or altered bytes usually fails the padding check in doFinal and
			// comes back as a RuntimeException.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			final byte[] plaintext = cipher.doFinal(cipherBytes);
			final String plainrStr = new String(plaintext, "UTF-8");

			return plainrStr;
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] generateSalt() {
		final byte[] b = new byte[32];
		random.nextBytes(b);
		return b;
	}

	/**
	 * The length comes from cipher.getBlockSize(), which is 16 for AES CBC.
	 */
	private static byte[] generateIv(final int length) {
		final byte[] b = new byte[length];
		random.nextBytes(b);
		return b;
	}

	private static SecretKey deriveKey(final String password, final byte[] salt) {
		try {
			// PBKDF2 with HMAC-SHA1, 1000 iterations, 256 bits gives a 32-byte AES-256 key.
			// Changing any of these, or the algorithm name, makes text that is already stored
			// impossible to decrypt.
			final KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
			final byte[] b = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return new SecretKeySpec(b, "AES");
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * NO_WRAP keeps line breaks out of the joined string. fromBase64 must use the same flag.
	 */
	private static String toBase64(final byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static byte[] fromBase64(final String base64) {
		return Base64.decode(base64, Base64.NO_WRAP);
	}

	public final static String md5(final String string)
	{
		try
		{
			final MessageDigest md = MessageDigest.getInstance("MD5");

			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on other devices.
			md.update(string.getBytes());

			final byte messageDigest[] = md.digest();

			final StringBuilder hexString = new StringBuilder();

			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				// Each byte is padded to two hex digits, for example 0x0A becomes "0a", so the
				// result is always 32 characters. If MD5 is unavailable, the method returns "".
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}

			return hexString.toString();

		} catch (final NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * STARNUM runs from 0 to 3. At 0 the user is offered an ad to earn a star. Above 0 one star is
	 * spent and LuckyDraw runs. Any other value does nothing.
	 */
	private void StarClick() {

			int starnum = prefs.getInt("STARNUM", 0);
			if (starnum == 0) {

				star1imageView.setVisibility(View.INVISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				starnumdialog = new Dialog(this);
				starnumdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// The ad offer is shown only when the reward icon is visible and AdType1_True is
				// set. Otherwise an information dialog is shown.
				if (rewardedImageView.getVisibility() == View.VISIBLE && AdType1_True) {

					starnumdialog.setContentView(R.layout.two_button_dialog);
					starnumdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					ImageView positiveButtonimageView = (ImageView) starnumdialog.findViewById(R.id.positiveButtonimageView);
					ImageView negativeButtonimageView = (ImageView) starnumdialog.findViewById(R.id.negativeButtonimageView);

					TextView negativeButtontextView = (TextView) starnumdialog.findViewById(R.id.negativeButtontextView);
					TextView positiveButtontextView = (TextView) starnumdialog.findViewById(R.id.positiveButtontextView);


					TextView msgtextView = (TextView) starnumdialog.findViewById(R.id.twobuttonmsgtextView);

					msgtextView.setText(getResources().getString(R.string.starnummsgtextViewads));
					positiveButtontextView.setText(getResources().getString(R.string.starnummsgpositive));
					negativeButtontextView.setText(getResources().getString(R.string.starnummsgnegative));


					positiveButtonimageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Show the ad if it's ready.

							Finish = false;
							// If the ad has not loaded yet, the click does nothing and the dialog
							// stays open.
							if (rewardedAd.isLoaded()) {

								RewardedAdCallback adCallback = new RewardedAdCallback() {
									@Override
									public void onRewardedAdOpened() {
										// Ad opened.
										starnumdialog.dismiss();
									}

									@Override
									public void onRewardedAdClosed() {
										// Ad closed.
										rewardedAd = createAndLoadRewardedAd();
										starnumdialog.dismiss();
									}

									@Override
									public void onUserEarnedReward(@NonNull RewardItem reward) {
										// User earned reward.

										final Dialog dialog = new Dialog(CatMemoConfig_5x2_v3.this);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

										dialog.setContentView(R.layout.one_button_dialog);
										dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
										dialog.show();

										final ImageView positiveButtonimageView = (ImageView) dialog.findViewById(R.id.positiveButtonimageView);

										TextView msgtextView = (TextView) dialog.findViewById(R.id.onebuttonmsgtextView);

										// The count is read again here instead of reusing starnum,
										// because it may have changed while the ad played. At 3 it
										// stays at 3, but REWARDTIME is still updated.
										int currentStarnum = prefs.getInt("STARNUM", 0);
										if (currentStarnum == 0){
											// commit writes synchronously, so the new count is
											// saved before the stars are redrawn.
											prefsPE.putInt("STARNUM", 1);
											prefsPE.commit();

											star1imageView.setVisibility(View.VISIBLE);
											star2imageView.setVisibility(View.INVISIBLE);
											star3imageView.setVisibility(View.INVISIBLE);
										}else if (currentStarnum == 1) {
											prefsPE.putInt("STARNUM", 2);
											prefsPE.commit();

											star1imageView.setVisibility(View.VISIBLE);
											star2imageView.setVisibility(View.VISIBLE);
											star3imageView.setVisibility(View.INVISIBLE);
										}else if (currentStarnum == 2) {
											prefsPE.putInt("STARNUM", 3);
											prefsPE.commit();

											star1imageView.setVisibility(View.VISIBLE);
											star2imageView.setVisibility(View.VISIBLE);
											star3imageView.setVisibility(View.VISIBLE);
										}

										// Record the time of this reward.
										final Calendar c1 = Calendar.getInstance();
										Date d = c1.getTime();
										long t = d.getTime();
										prefsPE.putLong("REWARDTIME", t);
										prefsPE.commit();

										msgtextView.setText(getResources().getString(R.string.completereward));
										rewardedImageView.clearAnimation();
										rewardedImageView.setVisibility(View.INVISIBLE);
										starnumdialog.dismiss();

										positiveButtonimageView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});

									}

									@Override
									public void onRewardedAdFailedToShow(int errorCode) {
										// Ad failed to display.
										rewardeddialog.dismiss();
									}
								};

								rewardedAd.show(CatMemoConfig_5x2_v3.this, adCallback);
							}
						}
					});

					negativeButtonimageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							starnumdialog.dismiss();
						}
					});

				} else {
					starnumdialog.setContentView(R.layout.dialog_starnum0);
					starnumdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					starnumimageView = (ImageView) starnumdialog.findViewById(R.id.starnumimageView);

					starnumimageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							starnumdialog.dismiss();
						}
					});
				}
				starnumdialog.show();

			} else if (starnum == 1) {

				prefsPE.putInt("STARNUM", 0);
				prefsPE.commit();
				star1imageView.setVisibility(View.INVISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				// A fresh ad is loaded so that a new offer is ready once the stars run out.
				rewardedAd = createAndLoadRewardedAd();
				LuckyDraw();

			} else if (starnum == 2) {

				prefsPE.putInt("STARNUM", 1);
				prefsPE.commit();
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				rewardedAd = createAndLoadRewardedAd();
				LuckyDraw();

			} else if (starnum == 3) {

				prefsPE.putInt("STARNUM", 2);
				Calendar c2 = Calendar.getInstance();
				Date d2 =  c2.getTime();
				long t2 = d2.getTime();
				// STARTIME is recorded only when dropping from the full count of 3.
				prefsPE.putLong("STARTIME", t2);
				prefsPE.commit();
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				rewardedAd = createAndLoadRewardedAd();
				LuckyDraw();

			}
		
	}

}
