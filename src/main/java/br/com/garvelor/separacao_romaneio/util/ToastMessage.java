/*
 * Custom toast: showMessage inflates a layout, sets its background colour and icon by ToastType,
 * fills in the message text and shows it at once. Each instance keeps its context to inflate the
 * view and read colour resources.
 */
package br.com.garvelor.separacao_romaneio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.garvelor.separacao_romaneio.R;
import br.com.garvelor.separacao_romaneio.enuns.ToastType;

public class ToastMessage extends Toast {
    private Context context;
    public ToastMessage(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * length goes straight to setDuration, for example Toast.LENGTH_SHORT as CadSecaoModal passes.
     */
    public void showMessage(String message, int length, ToastType type){
        setDuration(length);
        View layout = LayoutInflater.from(context).inflate(R.layout.model_toast_message, null);
        TextView txvToastMessage = layout.findViewById(R.id.txvToastMessage);
        ImageView toastIcon = layout.findViewById(R.id.toastIcon);
        // Every ToastType value has a case here, so each message gets a colour and an icon;
        // WARNING uses the color_toast_info colour.
        switch (type){
            case INFO:
                layout.setBackgroundColor(context.getResources().getColor(R.color.purple_500));
                toastIcon.setImageResource(R.drawable.ic_info);
                break;
            case WARNING:
                layout.setBackgroundColor(context.getResources().getColor(R.color.color_toast_info));
                toastIcon.setImageResource(R.drawable.ic_warning);
                break;
            case DANGER:
                layout.setBackgroundColor(context.getResources().getColor(R.color.color_toast_danger));
                toastIcon.setImageResource(R.drawable.ic_icon_error);
                break;
            case SUCCESS:
                layout.setBackgroundColor(context.getResources().getColor(R.color.teal_700));
                toastIcon.setImageResource(R.drawable.ic_check);
                break;
        }
        txvToastMessage.setText(message);
        // The custom view must be set before show(), since a Toast built with new and no view
        // throws when shown.
        setView(layout);
        show();
    }
}
