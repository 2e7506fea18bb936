/*
 * Static helpers shared by the app's screens: typed reads and writes of the default
 * SharedPreferences, network and soft-keyboard helpers, a tooltip, several AlertDialog builders,
 * phone and date/time string conversions, and mapping a Gson JsonArray into OcorrenciaPedido
 * beans. Every preference helper opens the same default SharedPreferences of the given Context, so
 * a key written by one GravarDadosLocalStorage overload is read back by the Get method of the
 * matching type. The dialog helpers inflate app layouts into an AlertDialog.Builder and show the
 * dialog at once, except loading, which returns it for the caller to show and dismiss. Only
 * MessageInfo writes the shared static alertDialog field.
 */
package br.com.garvelor.separacao_romaneio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.beans.OcorrenciaPedido;
import br.com.garvelor.separacao_romaneio.enuns.TipoOcorrencia;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tooltip.Tooltip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Util {

    /**
     * Holds the dialog most recently built by MessageInfo; each call replaces it. loading declares
     * a local of the same name, so it never touches this field.
     */
    private static android.app.AlertDialog alertDialog;

    /**
     * Preference key for the current romaneio, to be used with the LocalStorage helpers below.
     */
    public static String KEY_ROMANEIO_ATUAL = "romaneioAtual";

    /**
     * Returns 0 both when the key is absent and when getFloat throws, for example with a
     * ClassCastException because the key holds a value of another type.
     */
    public static float GetFloatLocalStorage(Context contexto, String chave) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
        float valor = 0;
        try {
            valor = sharedPreferences.getFloat(chave, 0);
        } catch (Exception ignored) {
        }
        return valor;
    }

    /**
     * Keeps only the digits, then formats by count. For example, "12 3456-7890" becomes
     * "1234567890", which has 10 digits and yields "(12) 3456-7890". Eleven digits use a
     * five-digit middle group, and any other count returns the bare digits. A null numero throws a
     * NullPointerException.
     */
    public static String formatarTelefone(String numero) {
        // Remove qualquer caractere não numérico
        String apenasNumeros = numero.replaceAll("\\D", "");

        // Verifica se o número tem o formato esperado
        if (apenasNumeros.length() == 11) {
            // Formato de número celular
            return apenasNumeros.replaceFirst("(\\d{2})(\\d{5})(\\d{4})", "($1) $2-$3");
        } else if (apenasNumeros.length() == 10) {
            // Formato de número fixo
            return apenasNumeros.replaceFirst("(\\d{2})(\\d{4})(\\d{4})", "($1) $2-$3");
        } else {
            // Número inválido, retorna apenas os dígitos sem formatação
            return apenasNumeros;
        }
    }

    public static boolean VerificaConexao(Context contexto) {
        ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting() && netInfo.isAvailable();
    }

    public static void ocultarTeclado(IBinder binder, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag 0 passes no extra options, and a binder that belongs to no window leaves the
        // keyboard as it is.
        imm.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Does the same as the IBinder overload, but takes the token from the field's window.
     */
    public static void ocultarTeclado(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void MostrarDica(Activity activity, View view, String texto, int gravity) {
        // Builds the tooltip anchored on view and shows it at once. A tap on it or outside it
        // dismisses it, and gravity picks the side of the anchor.
        new Tooltip.Builder(view)
                .setText(texto)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setGravity(gravity)
                .setDrawableStart(R.drawable.ic_help_branco)
                .setBackgroundColor(activity.getResources().getColor(R.color.FloatButton))
                .setTextColor(activity.getResources().getColor(R.color.white))
                .setDrawablePadding(5)
                .setCornerRadius(10f)
                .show();
    }

    /**
     * Shows an error dialog with the message in the confirm-message layout. onClick runs on "Ok",
     * after which the dialog closes.
     */
    public static void MessageError(Context context, String titulo, String mensagem,
                                    DialogInterface.OnClickListener onClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setIcon(R.drawable.ic_icon_error);

        View layout = LayoutInflater.from(context).inflate(R.layout.model_confirm_message, null);
        TextView txvConfirmMessageText = layout.findViewById(R.id.txvConfirmMessageText);
        txvConfirmMessageText.setText(mensagem);

        builder.setView(layout);

        builder.setPositiveButton("Ok", onClick);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Colors the custom header and the layout's own Ok button by tipo. The header is set through
     * setCustomTitle, so it takes the place of the title and icon set on the builder. Only DANGER
     * and INFO are matched, so any other ToastType keeps the layout's default colors and image. A
     * null tipo makes the switch throw a NullPointerException.
     */
    public static void ShowMessage(Context context, String titulo, String mensagem, ToastType tipo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setIcon(R.drawable.ic_help_blue);

        View header = LayoutInflater.from(context).inflate(R.layout.model_header, null);
        ImageView imgHeaderDialog = header.findViewById(R.id.imgHeaderDialog);
        TextView txvHeaderTitle = header.findViewById(R.id.txvHeaderTitle);
        LinearLayout containerHeader = header.findViewById(R.id.containerHeader);

        // Tints the header image white so it shows against the colored header background.
        imgHeaderDialog.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        txvHeaderTitle.setText(titulo);
        builder.setCustomTitle(header);


        View body = LayoutInflater.from(context).inflate(R.layout.layout_show_message, null);
        TextView txvMessage = body.findViewById(R.id.txvMessage);
        Button btnOk = body.findViewById(R.id.btnOk);

        switch (tipo) {
            case DANGER:
                containerHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.color_toast_danger));
                imgHeaderDialog.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_warning));
                btnOk.setBackgroundColor(ContextCompat.getColor(context, R.color.color_toast_danger));

                break;
            case INFO:
                containerHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.FloatButton));
                imgHeaderDialog.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_info));
                btnOk.setBackgroundColor(ContextCompat.getColor(context, R.color.FloatButton));
                break;
        }

        txvMessage.setText(mensagem);

        builder.setView(body);

        // The dialog must exist before the button's listener is set, because the lambda captures
        // it to dismiss it. btnOk sits inside the layout, not among the builder's buttons, so the
        // dialog does not close without this listener.
        AlertDialog dialogo = builder.create();
        btnOk.setOnClickListener(view -> {
            dialogo.dismiss();
        });
        dialogo.show();

    }

    /**
     * When onClick is null, a default listener that only dismisses the dialog is set, so "Ok"
     * always closes it.
     */
    public static void MessageInfo(Context context, String titulo, String mensagem,
                                   DialogInterface.OnClickListener onClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setIcon(R.drawable.ic_help_blue);

        View layout = LayoutInflater.from(context).inflate(R.layout.model_confirm_message, null);
        TextView txvConfirmMessageText = layout.findViewById(R.id.txvConfirmMessageText);
        txvConfirmMessageText.setText(mensagem);

        builder.setView(layout);
        if (onClick != null) {
            builder.setPositiveButton("Ok", onClick);
        } else {
            builder.setPositiveButton("Ok", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
        }


        // Keeps the dialog in the static field as well as showing it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A yes/no dialog whose header comes from header_msg_confirm. Only "Sim" runs confirmClick.
     */
    public static void MessageConfirm(Context context, String titulo, String mensagem,
                                      DialogInterface.OnClickListener confirmClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View headerView = LayoutInflater.from(context).inflate(R.layout.header_msg_confirm, null);

        ImageView imgHeaderMsgConfirm = headerView.findViewById(R.id.imgHeaderMsgConfirm);
        TextView txvLabelMessage = headerView.findViewById(R.id.txvLabelMessage);

        imgHeaderMsgConfirm.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_question));
        txvLabelMessage.setText(titulo);
        builder.setCustomTitle(headerView);
        builder.setIcon(R.drawable.ic_question);

        View layout = LayoutInflater.from(context).inflate(R.layout.model_confirm_message, null);
        TextView txvConfirmMessageText = layout.findViewById(R.id.txvConfirmMessageText);
        txvConfirmMessageText.setText(mensagem);

        builder.setView(layout);

        builder.setPositiveButton("Sim", confirmClick);
        // The "Não" listener does nothing, and the dialog still closes because AlertDialog buttons
        // dismiss it after their listener runs.
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each overload writes through commit, which saves to storage on the calling thread before
     * returning; its boolean result is dropped.
     */
    public static void GravarDadosLocalStorage(Context contexto, String chave, boolean bValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(chave, bValue);
        editor.commit();
    }

    public static void GravarDadosLocalStorage(Context contexto, String chave, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chave, value);
        editor.commit();
    }

    public static void GravarDadosLocalStorage(Context contexto, String chave, int iValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(chave, iValue);
        editor.commit();
    }

    public static void GravarDadosLocalStorage(Context contexto, String chave, float fValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(chave, fValue);
        editor.commit();
    }

    /**
     * Casts context to Activity, so any other Context throws a ClassCastException.
     * overridePendingTransition takes effect when called right after startActivity or finish.
     */
    public static void setAnimacao(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.bottom_in, R.anim.move_right);

    }

    /**
     * The Get helpers return "", 0 or false for an absent key, so a stored default looks the same
     * as a missing one. isKeyLocalStorage tells the two apart.
     */
    public static String GetStringLocalStorage(Context contexto, String chave) {
        return PreferenceManager.getDefaultSharedPreferences(contexto).getString(chave, "");
    }

    public static int GetIntLocalStorage(Context contexto, String chave) {
        return PreferenceManager.getDefaultSharedPreferences(contexto).getInt(chave, 0);
    }

    public static boolean GetBooleanLocalStorage(Context contexto, String chave) {
        return PreferenceManager.getDefaultSharedPreferences(contexto).getBoolean(chave, false);
    }

    public static boolean isKeyLocalStorage(Context contexto, String chave) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
        return sharedPreferences.contains(chave);
    }

    /**
     * Builds a progress dialog without showing it. The caller must show and dismiss it, since
     * setCancelable(false) stops the back key and outside taps from closing it.
     */
    public static android.app.AlertDialog loading(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View layout = LayoutInflater.from(context).inflate(R.layout.model_loading, null);

        TextView txvLoading = layout.findViewById(R.id.txvLoading);

        txvLoading.setText(message);

        builder.setView(layout);
        AlertDialog alertDialog = builder.create();

        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.setCancelable(false);

        return alertDialog;
    }

    /**
     * Reads a day-month-year string split by pattner, which String.split treats as a regular
     * expression, so a dot separator must be escaped. A month part of "03" is set as Calendar
     * value 2, because Calendar months start at 0. Hours, minutes, seconds and milliseconds keep
     * the current time, and fewer than three parts throw an ArrayIndexOutOfBoundsException.
     */
    public static java.util.Date strToDate(String data, String pattner) {
        Calendar calendar = Calendar.getInstance();
        String[] arData = data.split(pattner);
        calendar.set(Calendar.YEAR, new Integer(arData[2]));
        calendar.set(Calendar.MONTH, new Integer(arData[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, new Integer(arData[0]));
        return calendar.getTime();
    }

    /**
     * Same as strToDate but with year first, as in "yyyy-MM-dd".
     */
    public static java.util.Date strToDateDB(String data, String pattner) {
        Calendar calendar = Calendar.getInstance();
        String[] arData = data.split(pattner);
        calendar.set(Calendar.YEAR, new Integer(arData[0]));
        calendar.set(Calendar.MONTH, new Integer(arData[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, new Integer(arData[2]));
        return calendar.getTime();
    }

    /**
     * Formats as "yyyy-MM-dd"; a new SimpleDateFormat is built on each call, using the default
     * locale and time zone.
     */
    public static String dateToStr(Date data) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(data);
    }

    /**
     * Formats as 24-hour "HH:mm:ss".
     */
    public static String timeToStr(Date data) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(data);
    }

    /**
     * Parses "HH:mm:ss". For example, "08:30:15" sets hour 8, minute 30 and second 15, while the
     * date and milliseconds stay those of the current moment.
     */
    public static Date strToTime(String hora) {
        Calendar calendar = Calendar.getInstance();
        String[] arData = hora.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, new Integer(arData[0]));
        calendar.set(Calendar.MINUTE, new Integer(arData[1]));
        calendar.set(Calendar.SECOND, new Integer(arData[2]));
        return calendar.getTime();
    }

    /**
     * Reads fixed positions from a string shaped like "yyyy-MM-dd HH:mm:ss". The characters at
     * indexes 4, 7, 10, 13 and 16 are skipped without being checked, and a string shorter than 19
     * characters throws a StringIndexOutOfBoundsException. Milliseconds keep the current value.
     */
    public static Date strToTimeStamp(String dataHora) {
        String ano;
        String mes;
        String dia;
        String hora;
        String minuto;
        String segundos;
        Calendar calendar = Calendar.getInstance();
        ano = dataHora.substring(0, 4);
        mes = dataHora.substring(5, 7);
        dia = dataHora.substring(8, 10);
        hora = dataHora.substring(11, 13);
        minuto = dataHora.substring(14, 16);
        segundos = dataHora.substring(17, 19);

        calendar.set(Calendar.YEAR, new Integer(ano));
        calendar.set(Calendar.MONTH, (new Integer(mes) - 1));
        calendar.set(Calendar.DAY_OF_MONTH, new Integer(dia));
        calendar.set(Calendar.HOUR_OF_DAY, new Integer(hora));
        calendar.set(Calendar.MINUTE, new Integer(minuto));
        calendar.set(Calendar.SECOND, new Integer(segundos));

        return calendar.getTime();
    }

    /**
     * Maps each JSON object to an OcorrenciaPedido. A missing key makes get return null, and the
     * next call throws. Any exception ends the loop and is only logged, so the list holds just the
     * entries parsed before the failure.
     */
    public static List<OcorrenciaPedido> JsonArrayToOcorrenciaList(JsonArray ocorrenciasArray) {
        List<OcorrenciaPedido> ocorrenciaPedidoList = new ArrayList<>();

        try {

            for (JsonElement el : ocorrenciasArray) {
                JsonObject ocorrenciaObject = el.getAsJsonObject();

                OcorrenciaPedido ocorrenciaPedido = new OcorrenciaPedido();

                ocorrenciaPedido.setIdOcorrencia(ocorrenciaObject.get("id").getAsInt());
                ocorrenciaPedido.setIdConferente(ocorrenciaObject.get("idConferente").getAsInt());
                ocorrenciaPedido.setQtd(ocorrenciaObject.get("qtde").getAsInt());
                ocorrenciaPedido.setIdRomaneio(ocorrenciaObject.get("idRomaneio").getAsInt());
                ocorrenciaPedido.setIdSeparador(ocorrenciaObject.get("idSeparador").getAsInt());
                ocorrenciaPedido.setNomeSeparador(ocorrenciaObject.get("nomeSeparador").getAsString());

                // Codes 1, 2 and 3 map to TipoOcorrencia values. Any other code leaves the type
                // unset, but the entry is still added.
                if (ocorrenciaObject.get("codigoOcorrencia").getAsInt() == 1)
                    ocorrenciaPedido.setTipoOcorrencia(TipoOcorrencia.NAO_PEGOU_PRODUTO);
                else if (ocorrenciaObject.get("codigoOcorrencia").getAsInt() == 2)
                    ocorrenciaPedido.setTipoOcorrencia(TipoOcorrencia.PEGOU_PRODUTO_ERRADO);
                else if (ocorrenciaObject.get("codigoOcorrencia").getAsInt() == 3)
                    ocorrenciaPedido.setTipoOcorrencia(TipoOcorrencia.PEGOU_QUANTIDADE_ERRADA);

                ocorrenciaPedidoList.add(ocorrenciaPedido);

            }

        } catch (Exception ex) {
            // String.valueOf keeps the log call from failing when the exception has a null
            // message.
            Log.d("Ocorrencia", String.valueOf(ex.getMessage()));
        }

        return ocorrenciaPedidoList;
    }
}
