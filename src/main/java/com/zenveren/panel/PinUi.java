package com.zenveren.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class PinUi {

    private static final int DIGITS = 6;

    private static final int BG = 0xFF09090B;
    private static final int CARD = 0xFF18181B;
    private static final int ACCENT = 0xFF6366F1;
    private static final int TEXT = 0xFFF4F4F5;
    private static final int MUTED = 0xFFA1A1AA;
    private static final int OK = 0xFF10B981;
    private static final int ERR = 0xFFF43F5E;

    /**
     * Per-screen state for one PinUi instance. It is read and written only on the main thread.
     */
    private static final class Holder {
        Activity activity;
        Handler handler;
        boolean tv;
        boolean busy;
        boolean errorMode;
        boolean filling;
        boolean orbitDone;
        /**
         * Holds a result that arrived before the orbit finished. submit resets it to null at the
         * start of each attempt.
         */
        PinApi.Result pending;
        Runnable resetRunnable;
        Runnable percentRunnable;
        int percent;

        LinearLayout card;
        TextView title;
        TextView subtitle;
        EditText code;
        TextView[] pills;
        GradientDrawable[] pillBg;
        LinearLayout inputRow;
        TextView errorText;
        FrameLayout stage;
        FrameLayout orbit;
        AnimatorSet orbitAnim;
        View loadWrap;
        TextView percentText;
        View successWrap;
        View successMark;
        ArrayList<Button> keys;
        Button firstKey;
        Runnable onSuccess;
        int pillW;
        int pillH;
    }

    private PinUi() {
    }

    public static void show(Activity activity, Runnable onSuccess) {
        // Notifications are cleared both when the screen opens and again after a successful entry.
        PinInitProvider.clearNotifications(activity);
        activity.setContentView(buildContent(activity, onSuccess));
    }

    public static View buildContent(Activity activity, Runnable onSuccess) {
        Holder h = new Holder();
        h.activity = activity;
        h.handler = new Handler(Looper.getMainLooper());
        h.onSuccess = onSuccess;
        h.tv = isTv(activity);

        View root = buildView(activity, h);
        wire(h);
        return root;
    }

    private static View buildView(Activity activity, Holder h) {
        ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(true);

        // clipChildren=false para que el orbit pueda salir de sus contenedores.
        scroll.setClipChildren(false);
        scroll.setBackgroundColor(BG);
        scroll.setVerticalScrollBarEnabled(false);
        // On TV the scroll view gives up focus to its children, so the D-pad lands on the keypad
        // instead of the container.
        if (h.tv) {
            scroll.setFocusable(false);
            scroll.setFocusableInTouchMode(false);
            scroll.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        LinearLayout perch = new LinearLayout(activity);
        perch.setOrientation(LinearLayout.VERTICAL);
        perch.setGravity(Gravity.CENTER);
        int sidePad = dp(activity, 16);
        perch.setPadding(sidePad, dp(activity, 28), sidePad, dp(activity, 28));

        int dw = activity.getResources().getDisplayMetrics().widthPixels;
        int maxCard = dp(activity, 420);
        // The 32dp matches the 16dp side padding of perch, so the card never touches the screen
        // edges.
        int cardW = Math.min(dw - dp(activity, 32), maxCard);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(activity, 20), dp(activity, 36), dp(activity, 20), dp(activity, 28));
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(CARD);
        cardBg.setCornerRadius(dp(activity, 24));
        cardBg.setStroke(dp(activity, 1), 0x0DFFFFFF);
        card.setBackground(cardBg);
        card.setElevation(dp(activity, 16));
        card.setClipChildren(false);
        card.setClipToPadding(false);
        h.card = card;

        TextView brand = new TextView(activity);
        brand.setText("Spotify Music");
        brand.setTextColor(ACCENT);
        brand.setTextSize(12);
        brand.setTypeface(Typeface.DEFAULT_BOLD);
        brand.setGravity(Gravity.CENTER);
        brand.setLetterSpacing(0.16f);
        brand.setAllCaps(true);
        card.addView(brand);

        h.title = new TextView(activity);
        h.title.setTextColor(TEXT);
        h.title.setTextSize(22);
        h.title.setTypeface(Typeface.DEFAULT_BOLD);
        h.title.setGravity(Gravity.CENTER);
        h.title.setPadding(0, dp(activity, 10), 0, 0);
        card.addView(h.title);

        h.subtitle = new TextView(activity);
        h.subtitle.setTextColor(MUTED);
        h.subtitle.setTextSize(14);
        h.subtitle.setGravity(Gravity.CENTER);
        h.subtitle.setPadding(dp(activity, 8), dp(activity, 8), dp(activity, 8), dp(activity, 18));
        card.addView(h.subtitle);

        // Escenario: fila de pills (input), overlay de carga, overlay de acierto.
        h.stage = new FrameLayout(activity);
        h.stage.setClipChildren(false);
        h.stage.setClipToPadding(false);
        card.addView(h.stage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, 320)));

        // EditText transparente que recibe el texto del IME; las pills muestran
        // los digitos. Sin cursor visible y excluido del autofill.
        h.code = new EditText(activity);
        h.code.setBackgroundColor(Color.TRANSPARENT);
        h.code.setTextColor(Color.TRANSPARENT);
        h.code.setHint("");
        h.code.setCursorVisible(false);
        h.code.setSingleLine(true);
        h.code.setInputType(InputType.TYPE_CLASS_NUMBER);
        h.code.setImeOptions(EditorInfo.IME_ACTION_DONE);
        h.code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        // On TV the hidden field cannot take focus. Digits reach it only through the keypad's
        // setText calls.
        h.code.setFocusable(!h.tv);
        h.code.setFocusableInTouchMode(!h.tv);
        h.code.setDefaultFocusHighlightEnabled(false);
        h.code.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        h.stage.addView(h.code, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Tamano de cada pill segun ancho disponible (ratio 56x64).
        int avail = cardW - dp(activity, 40);
        int gap = dp(activity, 8);
        // avail subtracts the card's 20dp side padding on both sides. For example, with a 420dp
        // card: (380 - 5*8) / 6 = 56dp, and the height is 64dp. On a 320dp-wide screen at density
        // 1: the card is 288, avail is 248, (248-40)/6 = 34 falls below 36, so the gap shrinks to
        // 4, giving (248-20)/6 = 38 wide and 43 high.
        int pillW = (avail - gap * (DIGITS - 1)) / DIGITS;
        if (pillW < dp(activity, 36)) {
            gap = dp(activity, 4);
            pillW = (avail - gap * (DIGITS - 1)) / DIGITS;
        }
        if (pillW > dp(activity, 56)) {
            pillW = dp(activity, 56);
        }
        int pillH = Math.round(pillW * 64f / 56f);
        h.pillW = pillW;
        h.pillH = pillH;

        LinearLayout inputRow = new LinearLayout(activity);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER);
        h.inputRow = inputRow;

        h.pills = new TextView[DIGITS];
        h.pillBg = new GradientDrawable[DIGITS];
        for (int i = 0; i < DIGITS; i++) {
            TextView pill = new TextView(activity);
            pill.setGravity(Gravity.CENTER);
            pill.setTextColor(TEXT);
            pill.setTextSize(pillW < dp(activity, 46) ? 18 : 22);
            pill.setTypeface(Typeface.DEFAULT_BOLD);
            pill.setClickable(false);
            pill.setFocusable(false);

            GradientDrawable pillBg = new GradientDrawable();
            pillBg.setCornerRadius(dp(activity, 14));
            pillBg.setColor(BG);
            pill.setBackground(pillBg);

            h.pills[i] = pill;
            h.pillBg[i] = pillBg;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pillW, pillH);
            if (i > 0) {
                lp.leftMargin = gap;
            }
            inputRow.addView(pill, lp);
        }
        h.stage.addView(inputRow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Overlay de carga: spinner + porcentaje.
        LinearLayout loadWrap = new LinearLayout(activity);
        loadWrap.setOrientation(LinearLayout.VERTICAL);
        loadWrap.setGravity(Gravity.CENTER);
        loadWrap.setVisibility(View.GONE);

        loadWrap.addView(new RingView(activity),
                new LinearLayout.LayoutParams(dp(activity, 72), dp(activity, 72)));

        h.percentText = new TextView(activity);
        h.percentText.setText("0");
        h.percentText.setTextColor(ACCENT);
        h.percentText.setTextSize(16);
        h.percentText.setTypeface(Typeface.DEFAULT_BOLD);
        h.percentText.setGravity(Gravity.CENTER);
        h.percentText.setPadding(0, dp(activity, 8), 0, 0);
        loadWrap.addView(h.percentText);

        h.loadWrap = loadWrap;
        h.stage.addView(loadWrap, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Overlay de acierto: check verde + VERIFICADO.
        LinearLayout successWrap = new LinearLayout(activity);
        successWrap.setOrientation(LinearLayout.VERTICAL);
        successWrap.setGravity(Gravity.CENTER);
        successWrap.setVisibility(View.GONE);
        FrameLayout mark = new FrameLayout(activity);
        GradientDrawable markBg = new GradientDrawable();
        markBg.setShape(GradientDrawable.OVAL);
        markBg.setColor(OK);
        mark.setBackground(markBg);
        TextView check = new TextView(activity);
        check.setText("\u2713");
        check.setTextColor(0xFFFFFFFF);
        check.setTextSize(28);
        check.setTypeface(Typeface.DEFAULT_BOLD);
        check.setGravity(Gravity.CENTER);
        mark.addView(check, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        h.successMark = mark;
        successWrap.addView(mark, new LinearLayout.LayoutParams(dp(activity, 68), dp(activity, 68)));

        TextView verified = new TextView(activity);
        verified.setText("VERIFICADO");
        verified.setTextColor(0xFFFFFFFF);
        verified.setTextSize(11);
        verified.setTypeface(Typeface.DEFAULT_BOLD);
        verified.setLetterSpacing(0.08f);
        verified.setGravity(Gravity.CENTER);
        verified.setPadding(dp(activity, 14), dp(activity, 6), dp(activity, 14), dp(activity, 6));
        GradientDrawable vBg = new GradientDrawable();
        vBg.setColor(OK);
        vBg.setCornerRadius(dp(activity, 999));
        verified.setBackground(vBg);
        LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vLp.topMargin = dp(activity, 14);
        successWrap.addView(verified, vLp);

        h.successWrap = successWrap;
        h.stage.addView(successWrap, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        h.errorText = new TextView(activity);
        h.errorText.setTextColor(ERR);
        h.errorText.setTextSize(13);
        h.errorText.setGravity(Gravity.CENTER);
        h.errorText.setVisibility(View.GONE);
        h.errorText.setPadding(0, dp(activity, 8), 0, 0);
        card.addView(h.errorText, matchWidth());

        perch.addView(card, new LinearLayout.LayoutParams(cardW, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (h.tv) {
            h.keys = new ArrayList<Button>();
            LinearLayout pad = keypad(activity, h);
            LinearLayout.LayoutParams padLp = new LinearLayout.LayoutParams(
                    cardW, ViewGroup.LayoutParams.WRAP_CONTENT);
            padLp.topMargin = dp(activity, 16);
            perch.addView(pad, padLp);
        }

        scroll.addView(perch, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        showIdle(h);

        // Aparicion del panel.
        card.setAlpha(0f);
        card.setTranslationY(dp(activity, 18));
        card.animate().alpha(1f).translationY(0f)
                .setDuration(700).setInterpolator(new DecelerateInterpolator()).start();

        return scroll;
    }

    private static void wire(final Holder h) {
        h.code.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // filling marks text set by this class through setText. Without the guard, every
                // programmatic setText would re-enter this watcher, rewrite the text again and
                // could submit twice.
                if (h.filling || h.busy) {
                    return;
                }
                // Typing after a failure only clears the error state. The digits already in the
                // field are kept and edited, unlike the keypad path, which empties them.
                if (h.errorMode) {
                    clearError(h);
                }
                final String digits = digits(s.toString());
                // Non-digits and anything past 6 digits are dropped, and the field is rewritten to
                // match. For example, pasting "12a3456789" leaves "123456", which submits at once.
                if (!digits.equals(s.toString())) {
                    h.filling = true;
                    h.code.setText(digits);
                    h.code.setSelection(digits.length());
                    h.filling = false;
                }
                render(h);
                if (digits.length() == DIGITS) {
                    submit(h);
                }
            }
        });

        h.code.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit(h);
                    return true;
                }
                return false;
            }
        });

        // Tocar las pills (modo taps) enfoca el input y abre el IME.
        h.inputRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                focusCode(h);
            }
        });

        // The post delays the first focus request until the views are attached. Requesting focus
        // or the IME earlier has no window to act on.
        h.card.post(new Runnable() {
            public void run() {
                if (h.tv && h.firstKey != null) {
                    h.firstKey.requestFocus();
                } else {
                    focusCode(h);
                }
            }
        });
    }

    private static void focusCode(Holder h) {
        h.code.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) h.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(h.code, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static void hideIme(Holder h) {
        InputMethodManager imm =
                (InputMethodManager) h.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(h.code.getWindowToken(), 0);
        }
    }

    private static void render(Holder h) {
        String s = h.code.getText().toString();
        for (int i = 0; i < DIGITS; i++) {
            if (i < s.length()) {
                h.pills[i].setText(String.valueOf(s.charAt(i)));
            } else {
                h.pills[i].setText("");
            }

            boolean filled = i < s.length();
            boolean active = !h.errorMode && i == s.length();

            // In error mode every pill is outlined red at 2dp. Otherwise, filled pills get a 1dp
            // accent border, the next empty slot gets a 2dp accent border, and the rest get a
            // faint border. With all 6 filled there is no active slot.
            int color = h.errorMode ? ERR
                    : filled ? ACCENT
                    : active ? ACCENT
                    : 0x1AFFFFFF;
            int width = h.errorMode ? dp(h.activity, 2)
                    : active ? dp(h.activity, 2) : dp(h.activity, 1);

            h.pillBg[i].setStroke(width, color);
            h.pillBg[i].setColor(filled ? CARD : BG);
        }
    }

    private static void showIdle(Holder h) {
        h.title.setText("Codigo de acceso");
        h.subtitle.setText(h.tv ? "Con el control: flechas y OK, o los numeros." : "Ingresa los 6 digitos del panel.");
        h.errorText.setVisibility(View.GONE);
        h.loadWrap.setVisibility(View.GONE);
        h.successWrap.setVisibility(View.GONE);
        h.inputRow.setVisibility(View.VISIBLE);
        h.code.setEnabled(true);
        render(h);
    }

    private static void clearError(Holder h) {
        h.errorMode = false;
        if (h.resetRunnable != null) {
            h.handler.removeCallbacks(h.resetRunnable);
        }
        h.errorText.setVisibility(View.GONE);
        h.title.setText("Codigo de acceso");
        h.subtitle.setText(h.tv ? "Con el control: flechas y OK, o los numeros." : "Ingresa los 6 digitos del panel.");
    }

    private static void submit(final Holder h) {
        if (h.busy) {
            return;
        }
        final String code = digits(h.code.getText().toString());
        // A short code shows a message but does not enter error mode, so the pills keep their
        // normal colours and no reset is scheduled.
        if (code.length() != DIGITS) {
            h.errorText.setText("Ingresa los 6 digitos");
            h.errorText.setVisibility(View.VISIBLE);
            return;
        }
        // busy blocks typing, keypad input and resubmission while a check is running. Only the
        // failure path in deliver clears it. After a success it stays true, so the screen takes no
        // more input before onSuccess runs.
        h.busy = true;
        h.errorMode = false;
        h.orbitDone = false;
        h.pending = null;
        hideIme(h);
        h.errorText.setVisibility(View.GONE);
        h.successWrap.setVisibility(View.GONE);
        h.loadWrap.setVisibility(View.GONE);
        // Input and keys stay disabled for the whole check. They are re-enabled only in deliver's
        // failure branch.
        h.code.setEnabled(false);
        setKeysEnabled(h, false);

        // El orbit juega SIEMPRE y define el minimo visible; la llamada a la API
        // corre en paralelo y, si llega despues, se asienta sobre "Verificando".
        playOrbit(h, code, new Runnable() {
            public void run() {
                h.orbitDone = true;
                PinApi.Result result = h.pending;
                if (result != null) {
                    deliver(h, code, h.pending);
                } else {
                    showLoading(h);
                }
            }
        });

        final Activity activity = h.activity;
        // Only PinApi.validate runs off the main thread. Its result is posted back to the main
        // looper, so pending, orbitDone and every view are only touched on the UI thread, and no
        // locking is needed.
        new Thread(new Runnable() {
            public void run() {
                final PinApi.Result result = PinApi.validate(activity, code, PinSession.getDeviceId(activity));
                h.handler.post(new Runnable() {
                    public void run() {
                        // Because both callbacks run on the main thread, exactly one of them sees
                        // the other's flag. The result is delivered once, either here or at the
                        // end of the orbit.
                        if (!h.orbitDone) {
                            h.pending = result;
                            return;
                        }
                        deliver(h, code, result);
                    }
                });
            }
        }).start();
    }

    // ---- orbit: cada pill sale en estrella, vuelve al centro y se desvanece ----

    private static PropertyValuesHolder orbitHold(String prop, float from, float peak, float settle, float to,
                                                 Interpolator fly) {
        Keyframe k0 = Keyframe.ofFloat(0f, from);
        Keyframe k1 = Keyframe.ofFloat(0.25f, peak);
        Keyframe k2 = Keyframe.ofFloat(0.75f, settle);
        Keyframe k3 = Keyframe.ofFloat(1f, to);
        k0.setInterpolator(fly);
        k1.setInterpolator(fly);
        k2.setInterpolator(fly);
        // The scale and alpha tracks share these keyframe times, so each pill shrinks and fades
        // only on its way back to the centre.
        return PropertyValuesHolder.ofKeyframe(prop, k0, k1, k2, k3);
    }

    private static void playOrbit(final Holder h, String code, final Runnable done) {
        clearOrbit(h);
        h.inputRow.setVisibility(View.INVISIBLE);

        int boxSize = dp(h.activity, 64);
        final FrameLayout orbit = new FrameLayout(h.activity);
        orbit.setClipChildren(false);
        orbit.setClipToPadding(false);
        orbit.setPivotX(boxSize / 2f);
        orbit.setPivotY(boxSize / 2f);

        // Radio minimo; crece para que pills vecinas (a 60 grados) no se solapen.
        float radius = dp(h.activity, 70);
        // Neighbouring pills sit 60 degrees apart, so the chord between their centres equals the
        // radius (2 * sin(30°) = 1). The radius is therefore the pill width plus a 22dp gap. For
        // example, a 56dp pill gives 78dp, and a 48dp pill gives 70dp, which equals the minimum.
        float fit = (float) ((h.pillW + dp(h.activity, 22)) / (Math.sin(Math.PI / 6) * 2.0));
        if (fit > radius) {
            radius = fit;
        }

        List<Animator> all = new ArrayList<Animator>();

        // Giro completo del aro mientras las pills salen disparadas.
        ObjectAnimator spin = ObjectAnimator.ofFloat(orbit, View.ROTATION, 0f, 360f);
        spin.setDuration(1600);
        spin.setInterpolator(new PathInterpolator(0.6f, 0f, 0.4f, 1f));
        all.add(spin);

        for (int i = 0; i < DIGITS; i++) {
            final TextView c = new TextView(h.activity);
            // charAt assumes code has exactly DIGITS characters. submit guarantees this before it
            // calls playOrbit.
            c.setText(String.valueOf(code.charAt(i)));
            c.setTextColor(0xFFFFFFFF);
            c.setTextSize(h.pillW < dp(h.activity, 46) ? 18 : 22);
            c.setTypeface(Typeface.DEFAULT_BOLD);
            c.setGravity(Gravity.CENTER);
            c.setPivotX(h.pillW / 2f);
            c.setPivotY(h.pillH / 2f);

            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(h.activity, 14));
            bg.setColor(CARD);
            bg.setStroke(Math.max(2, Math.round(h.activity.getResources().getDisplayMetrics().density * 1.5f)),
                    ACCENT);
            c.setBackground(bg);
            orbit.addView(c, new FrameLayout.LayoutParams(h.pillW, h.pillH, Gravity.CENTER));

            // i = 0 points straight up (-90°). Because screen y grows downward, the next pills
            // step clockwise by 60° each.
            double angle = (i / 6.0) * Math.PI * 2f - Math.PI / 2f;
            final float tx = (float) (Math.cos(angle) * radius);
            final float ty = (float) (Math.sin(angle) * radius);
            // The control points go above 1, so a pill overshoots past its target before settling
            // back onto it.
            PathInterpolator fly = new PathInterpolator(0.34f, 1.4f, 0.64f, 1f);

            ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(c,
                    orbitHold("translationX", 0f, tx, tx, 0f, fly),
                    orbitHold("translationY", 0f, ty, ty, 0f, fly),
                    orbitHold("scaleX", 1f, 1.05f, 0.95f, 0.3f, fly),
                    orbitHold("scaleY", 1f, 1.05f, 0.95f, 0.3f, fly),
                    orbitHold("alpha", 1f, 1f, 1f, 0f, fly));
            a.setInterpolator(new LinearInterpolator());
            // The animator itself is linear, so keyframe fractions map directly to time. Each pill
            // flies out over the first 400ms, holds until 1200ms, and returns and fades by 1600ms.
            // With the 60ms stagger, the last pill ends at 300 + 1600 = 1900ms, which is when done
            // runs.
            a.setDuration(1600);
            a.setStartDelay(i * 60L);
            all.add(a);
        }

        // The box is only 64dp, while the pills and their flight path reach well outside it.
        // Drawing them relies on clipChildren being false here and on the stage, card and scroll
        // view.
        h.stage.addView(orbit, new FrameLayout.LayoutParams(boxSize, boxSize, Gravity.CENTER));
        h.orbit = orbit;

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(all);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // This stops a cancelled or replaced orbit from removing a newer orbit's view or
                // firing its own completion.
                if (h.orbit != orbit) {
                    return;
                }
                h.orbitAnim = null;
                h.stage.removeView(orbit);
                h.orbit = null;
                done.run();
            }
        });
        h.orbitAnim = set;
        set.start();
    }

    /**
     * h.orbit is nulled before cancel() runs. Cancelling an AnimatorSet still fires
     * onAnimationEnd, and the identity check there then sees a different orbit and skips done.
     * Cancelling first would run done for an orbit that was thrown away.
     */
    private static void clearOrbit(Holder h) {
        final FrameLayout old = h.orbit;
        final AnimatorSet anim = h.orbitAnim;
        h.orbit = null;
        h.orbitAnim = null;
        if (anim != null) {
            anim.cancel();
        }
        if (old != null && h.stage != null) {
            h.stage.removeView(old);
        }
    }

    // ---- carga: spinner + porcentaje subiendo hasta 92 ----

    private static void showLoading(final Holder h) {
        h.title.setText("Verificando...");
        h.subtitle.setText("Comprobando el codigo.");
        h.inputRow.setVisibility(View.INVISIBLE);
        h.successWrap.setVisibility(View.GONE);
        h.loadWrap.setVisibility(View.VISIBLE);

        h.percent = 0;
        h.percentText.setText("0");

        if (h.percentRunnable != null) {
            h.handler.removeCallbacks(h.percentRunnable);
        }
        h.percentRunnable = new Runnable() {
            public void run() {
                // The counter climbs by 1 every 28ms and stops at 92, about 2.6s in, so it never
                // claims completion on its own. Only a successful result shows 100. It also stops
                // as soon as busy is cleared.
                if (!h.busy || h.percent >= 92) {
                    return;
                }
                h.percent++;
                h.percentText.setText(String.valueOf(h.percent));
                h.handler.postDelayed(this, 28);
            }
        };
        h.handler.post(h.percentRunnable);
    }

    private static void deliver(final Holder h, final String code, final PinApi.Result result) {
        if (h.percentRunnable != null) {
            h.handler.removeCallbacks(h.percentRunnable);
        }
        clearOrbit(h);

        if (result.ok) {
            // Si la API respondio antes de terminar el orbit, el overlay de carga aun no se mostro.
            if (h.loadWrap.getVisibility() != View.VISIBLE) {
                h.loadWrap.setVisibility(View.VISIBLE);
            }
            h.percentText.setText("100");
            // The 180ms pause keeps "100" visible before the success overlay replaces it.
            h.handler.postDelayed(new Runnable() {
                public void run() {
                    showSuccess(h, code, result);
                }
            }, 180);
        } else {
            h.busy = false;
            h.code.setEnabled(true);
            setKeysEnabled(h, true);
            showError(h, mapError(result.reason));
        }
    }

    private static void showSuccess(final Holder h, final String code, final PinApi.Result result) {
        h.loadWrap.setVisibility(View.GONE);
        h.inputRow.setVisibility(View.INVISIBLE);
        h.successWrap.setVisibility(View.VISIBLE);
        h.title.setText("Acceso concedido");
        h.subtitle.setText("Entrando...");

        h.successMark.setScaleX(0.2f);
        h.successMark.setScaleY(0.2f);
        h.successMark.animate().scaleX(1f).scaleY(1f)
                .setDuration(520).setInterpolator(new OvershootInterpolator(2f)).start();

        final long until = result.validUntilMs;
        final String expiresAt = result.expiresAt;
        // The session is saved and notifications cleared only after the 800ms check-mark animation
        // has played. onSuccess runs last, and only when it is not null.
        h.handler.postDelayed(new Runnable() {
            public void run() {
                PinSession.save(h.activity, code, until, expiresAt);
                PinInitProvider.clearNotifications(h.activity);
                if (h.onSuccess != null) {
                    h.onSuccess.run();
                }
            }
        }, 800);
    }

    // ---- error: shake rojo y vuelta al input limpio ----

    private static void showError(final Holder h, String message) {
        h.errorMode = true;
        clearOrbit(h);
        h.inputRow.setVisibility(View.VISIBLE);
        h.loadWrap.setVisibility(View.GONE);
        h.successWrap.setVisibility(View.GONE);
        h.title.setText("Codigo incorrecto");
        h.subtitle.setText("Vuelve a intentarlo.");
        h.errorText.setText(message);
        h.errorText.setVisibility(View.VISIBLE);
        render(h);

        float shake = dp(h.activity, 4);
        // The offsets are multiples of 4dp, swinging wider and then back to 0, so the card ends
        // where it started.
        ObjectAnimator a = ObjectAnimator.ofFloat(h.card, "translationX",
                0, -shake, 2 * shake, -3 * shake, 3 * shake, -shake, 0);
        a.setDuration(460);
        a.start();

        if (h.resetRunnable != null) {
            h.handler.removeCallbacks(h.resetRunnable);
        }
        // The reset only empties the input if the screen is still in error mode when it fires.
        // clearError cancels it when the user starts editing sooner, so their new input is not
        // wiped.
        h.resetRunnable = new Runnable() {
            public void run() {
                if (!h.errorMode) {
                    return;
                }
                h.errorMode = false;
                h.filling = true;
                h.code.setText("");
                h.filling = false;
                showIdle(h);
                if (h.tv && h.firstKey != null) {
                    h.firstKey.requestFocus();
                } else {
                    focusCode(h);
                }
            }
        };
        h.handler.postDelayed(h.resetRunnable, 1700);
    }

    // ---- teclado numerico remoto (TV) ----

    private static void pushDigit(final Holder h, String digit) {
        if (h.busy) {
            return;
        }
        // On the keypad, a new digit after a failure starts from an empty code instead of
        // appending to the rejected one.
        if (h.errorMode) {
            clearError(h);
            h.filling = true;
            h.code.setText("");
            h.filling = false;
        }
        String current = digits(h.code.getText().toString());
        if (current.length() >= DIGITS) {
            return;
        }
        h.filling = true;
        String next = current + digit;
        h.code.setText(next);
        h.code.setSelection(next.length());
        h.filling = false;
        render(h);
        if (next.length() == DIGITS) {
            submit(h);
        }
    }

    private static void popDigit(final Holder h) {
        if (h.busy) {
            return;
        }
        // Delete after a failure keeps the rejected digits and removes only the last one.
        if (h.errorMode) {
            clearError(h);
        }
        String current = digits(h.code.getText().toString());
        if (current.length() == 0) {
            render(h);
            return;
        }
        String next = current.substring(0, current.length() - 1);
        h.filling = true;
        h.code.setText(next);
        h.code.setSelection(next.length());
        h.filling = false;
        render(h);
    }

    private static LinearLayout keypad(final Activity activity, final Holder h) {
        int max = activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 48);
        int pad = Math.min(dp(activity, 280), max);
        // Each key has 4dp margins on both sides, which is 24dp per row of three. With the full
        // 280dp pad, each key is about 85dp square.
        int key = (pad - dp(activity, 24)) / 3;

        LinearLayout kp = new LinearLayout(activity);
        kp.setOrientation(LinearLayout.VERTICAL);
        kp.setGravity(Gravity.CENTER_HORIZONTAL);

        kp.addView(keyRow(activity, h, key, "1", "2", "3"));
        kp.addView(keyRow(activity, h, key, "4", "5", "6"));
        kp.addView(keyRow(activity, h, key, "7", "8", "9"));
        kp.addView(keyRow(activity, h, key, "\u2190", "0", "OK"));

        linkPad(h);
        return kp;
    }

    // Foco explicito del D-pad dentro de la grilla 3x4; en los bordes el foco se queda.
    private static void linkPad(Holder h) {
        // The links assume keys were added row by row, three per row, twelve in all, which matches
        // the four keyRow calls. A key on an edge points to itself, so the D-pad stops there
        // instead of leaving the grid.
        int n = h.keys.size();
        for (int i = 0; i < n; i++) {
            h.keys.get(i).setId(View.generateViewId());
        }
        for (int i = 0; i < n; i++) {
            Button k = h.keys.get(i);
            int col = i % 3;
            int row = i / 3;
            k.setNextFocusLeftId(col > 0 ? h.keys.get(i - 1).getId() : k.getId());
            k.setNextFocusRightId(col < 2 ? h.keys.get(i + 1).getId() : k.getId());
            k.setNextFocusUpId(row > 0 ? h.keys.get(i - 3).getId() : k.getId());
            k.setNextFocusDownId(row < 3 ? h.keys.get(i + 3).getId() : k.getId());
        }
    }

    private static LinearLayout keyRow(Activity activity, Holder h, int key, String a, String b, String c) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = matchWidth();
        lp.topMargin = dp(activity, 8);
        row.setLayoutParams(lp);
        addKey(activity, h, row, key, a);
        addKey(activity, h, row, key, b);
        addKey(activity, h, row, key, c);
        return row;
    }

    private static void addKey(final Activity activity, final Holder h, LinearLayout row, int key,
                               final String t) {
        final boolean del = "\u2190".equals(t);
        final boolean ok = "OK".equals(t);

        final Button b = new Button(activity);
        b.setText(t);
        b.setAllCaps(false);
        b.setTextSize(ok || del ? 16 : 22);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setFocusable(true);
        // On TV, keys take focus only from the D-pad, not from touch.
        b.setFocusableInTouchMode(!h.tv);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setMinHeight(0);
        b.setMinimumHeight(0);
        b.setPadding(0, 0, 0, 0);
        // This removes the default button state animation so that paintKey's circular background
        // is the only visual change on focus.
        if (b.getStateListAnimator() != null) {
            b.setStateListAnimator(null);
        }
        paintKey(activity, b, false, ok);

        b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean focused) {
                paintKey(activity, b, focused, ok);
            }
        });

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pressKey(h, t, del, ok);
            }
        });

        // Teclas fisicas del control: digitos y borrar.
        b.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                int digit = digitFromKey(keyCode);
                if (digit >= 0) {
                    // Holding a digit key enters it once. Delete is not filtered, so holding it
                    // keeps removing digits.
                    if (event.getRepeatCount() == 0) {
                        pushDigit(h, String.valueOf(digit));
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                    popDigit(h);
                    return true;
                }
                return false;
            }
        });

        if ("1".equals(t)) {
            h.firstKey = b;
            // firstKey is where focus returns on start and after an error reset.
            b.setTag("pin-first");
        }
        h.keys.add(b);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(key, key);
        lp.leftMargin = dp(activity, 4);
        lp.rightMargin = dp(activity, 4);
        row.addView(b, lp);
    }

    private static void pressKey(final Holder h, String t, boolean del, boolean ok) {
        if (del) {
            popDigit(h);
        } else if (ok) {
            submit(h);
        } else {
            pushDigit(h, t);
        }
    }

    private static int digitFromKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return keyCode - KeyEvent.KEYCODE_0;
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        }
        return -1;
    }

    // Fondo circular de la tecla segun foco y si es la tecla OK.
    private static void paintKey(Activity activity, Button b, boolean focused, boolean ok) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        if (focused) {
            bg.setColor(0xFFFFFFFF);
            bg.setStroke(dp(activity, 3), ACCENT);
            b.setTextColor(CARD);
        } else if (ok) {
            bg.setColor(ACCENT);
            b.setTextColor(0xFFFFFFFF);
        } else {
            bg.setColor(CARD);
            bg.setStroke(dp(activity, 1), 0x336366F1);
            b.setTextColor(TEXT);
        }
        b.setBackground(bg);
    }

    private static void setKeysEnabled(Holder h, boolean enabled) {
        if (h.keys == null) {
            return;
        }
        for (int i = 0; i < h.keys.size(); i++) {
            h.keys.get(i).setEnabled(enabled);
        }
    }

    /**
     * A device with no touchscreen is treated as a TV as well, so it gets the keypad and D-pad
     * focus.
     */
    private static boolean isTv(Activity activity) {
        if (activity.getPackageManager().hasSystemFeature("android.software.leanback")) {
            return true;
        }
        if (activity.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return true;
        }
        if (!activity.getPackageManager().hasSystemFeature("android.hardware.touchscreen")) {
            return true;
        }
        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Null or empty input gives "". Otherwise only ASCII 0-9 are kept, cut to DIGITS characters.
     */
    private static String digits(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(c);
            }
        }
        if (out.length() > DIGITS) {
            return out.substring(0, DIGITS);
        }
        return out.toString();
    }

    /**
     * A null or unrecognised reason falls back to the generic message. Several server reasons
     * share the same text.
     */
    private static String mapError(String reason) {
        if (reason == null) {
            return "No se pudo validar el codigo";
        }
        if ("expired".equals(reason)) {
            return "Codigo expirado";
        }
        if ("not_found".equals(reason) || "invalid".equals(reason)) {
            return "Codigo invalido";
        }
        if ("blocked".equals(reason)) {
            return "Codigo bloqueado";
        }
        if ("device_limit".equals(reason) || "device_mismatch".equals(reason)) {
            return "Limite de dispositivos alcanzado";
        }
        if ("connection_error".equals(reason) || "server_error".equals(reason)
                || "missing_code".equals(reason)) {
            return "Error de conexion con el panel. Prueba datos moviles o reintenta en WiFi.";
        }
        return "No se pudo validar el codigo";
    }

    private static int dp(Activity activity, int value) {
        // The value is rounded to whole pixels, so sizes built from several dp values can differ
        // by a pixel from the exact product.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Aro giratorio del overlay de carga (drawArc + rotacion por frame).
    private static final class RingView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private float angle;

        RingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(ACCENT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = 4f * getResources().getDisplayMetrics().density;
            paint.setStrokeWidth(stroke);
            // Insetting by the stroke width keeps the thick, round-capped arc inside the view
            // bounds.
            oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            canvas.drawArc(oval, angle, 270f, false, paint);
            // New frames are requested only while the view is shown. When loadWrap becomes GONE
            // the spin stops, and it resumes on the next draw. Each frame advances the 270° arc by
            // 7°.
            if (isShown()) {
                angle = (angle + 7f) % 360f;
                postInvalidateOnAnimation();
            }
        }
    }
}
