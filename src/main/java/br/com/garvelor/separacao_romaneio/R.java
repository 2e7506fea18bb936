package br.com.garvelor.separacao_romaneio;

/**
 * Classe de recursos gerada automaticamente.
 * Mantém referências para todos os recursos definidos no projeto
 * como layouts, strings, cores, etc.
 */
public final class R {
    private R() {}

    /**
     * Recursos de animação.
     */
    public static final class anim {
        private anim() {}
        public static final int bottom_in = 2130771980;
        public static final int move_left = 2130771998;
        public static final int move_right = 2130771999;
        public static final int top_out = 2130772003;
    }

    /**
     * Recursos de cor.
     */
    public static final class color {
        private color() {}
        public static final int FloatButton = 2131034112;
        public static final int bg_priority_high = 2131034146;
        public static final int bg_priority_low = 2131034147;
        public static final int bg_priority_medium = 2131034148;
        public static final int black = 2131034149;
        public static final int color_falta = 2131034163;
        public static final int color_ne = 2131034164;
        public static final int color_toast_danger = 2131034165;
        public static final int color_toast_info = 2131034166;
        public static final int dark_gray = 2131034167;
        public static final int gray = 2131034214;
        public static final int green = 2131034215;
        public static final int green_dark = 2131034216;
        public static final int light_white = 2131034219;
        public static final int orange_dark = 2131034696;
        public static final int orange_dark2 = 2131034697;
        public static final int purple_200 = 2131034706;
        public static final int purple_500 = 2131034707;
        public static final int purple_700 = 2131034708;
        public static final int red = 2131034710;
        public static final int teal_200 = 2131034723;
        public static final int teal_700 = 2131034724;
        public static final int white = 2131034730;
    }

    /**
     * Recursos de drawable.
     */
    public static final class drawable {
        private drawable() {}
        public static final int bg_button_update_system = 2131165272;
        public static final int bg_circulo = 2131165273;
        public static final int bg_danger = 2131165274;
        public static final int bg_etiq_ok = 2131165275;
        public static final int bg_info = 2131165276;
        public static final int bg_radius_20 = 2131165277;
        public static final int bg_rounded = 2131165278;
        public static final int bg_spinner = 2131165279;
        public static final int bg_volume_button = 2131165280;
        public static final int btn_rounded = 2131165289;
        public static final int ic_action_name = 2131165295;
        public static final int ic_add = 2131165296;
        public static final int ic_card = 2131165297;
        public static final int ic_card_full = 2131165298;
        public static final int ic_check = 2131165299;
        public static final int ic_check_blue = 2131165300;
        public static final int ic_close = 2131165302;
        public static final int ic_cloud = 2131165303;
        public static final int ic_cloud_blue = 2131165304;
        public static final int ic_edit = 2131165305;
        public static final int ic_exit = 2131165306;
        public static final int ic_finaliza_romaneio = 2131165307;
        public static final int ic_help_blue = 2131165308;
        public static final int ic_help_branco = 2131165309;
        public static final int ic_icon_error = 2131165310;
        public static final int ic_info = 2131165311;
        public static final int ic_launcher_background = 2131165313;
        public static final int ic_launcher_foreground = 2131165314;
        public static final int ic_message = 2131165318;
        public static final int ic_no_register = 2131165323;
        public static final int ic_num_romaneio = 2131165324;
        public static final int ic_password = 2131165325;
        public static final int ic_person = 2131165326;
        public static final int ic_question = 2131165327;
        public static final int ic_refresh = 2131165328;
        public static final int ic_time = 2131165329;
        public static final int ic_to_back = 2131165330;
        public static final int ic_trash = 2131165331;
        public static final int ic_warning = 2131165332;
        public static final int letra_v = 2131165333;
        public static final int letter_v = 2131165334;
        public static final int logo = 2131165335;
        public static final int logoti = 2131165336;
        public static final int menu = 2131165355;
        public static final int volume_icon = 2131165383;
    }

    /**
     * Recursos de IDs.
     */

    public static final class id {
        private id() {}
        public static final int btnAddCarrinhos = 2131230819;
        public static final int btnAddCart = 2131230820;
        public static final int btnAddOcorrencia = 2131230821;
        public static final int btnAddVolume = 2131230822;
        public static final int btnCalc0 = 2131230823;
        public static final int btnCalc1 = 2131230824;
        public static final int btnCalc2 = 2131230825;
        public static final int btnCalc3 = 2131230826;
        public static final int btnCalc4 = 2131230827;
        public static final int btnCalc5 = 2131230828;
        public static final int btnCalc6 = 2131230829;
        public static final int btnCalc7 = 2131230830;
        public static final int btnCalc8 = 2131230831;
        public static final int btnCalc9 = 2131230832;
        public static final int btnCalcDel = 2131230833;
        public static final int btnCalcEnter = 2131230834;
        public static final int btnCloseAddVolume = 2131230835;
        public static final int btnCloseSecao = 2131230836;
        public static final int btnConfirmarPedido = 2131230837;
        public static final int btnDelete = 2131230838;
        public static final int btnDetalhePedidoVoltar = 2131230839;
        public static final int btnDiminuir = 2131230840;
        public static final int btnEncontrado = 2131230841;
        public static final int btnEnviarPedido = 2131230842;
        public static final int btnEnviarRomaneio = 2131230843;
        public static final int btnEtiqueta = 2131230844;
        public static final int btnFalta = 2131230845;
        public static final int btnFechar = 2131230846;
        public static final int btnFecharOpcoes = 2131230847;
        public static final int btnMessagePulmao = 2131230848;
        public static final int btnNE = 2131230849;
        public static final int btnObsItemConferenteCancel = 2131230850;
        public static final int btnObsItemConferenteSave = 2131230851;
        public static final int btnOk = 2131230852;
        public static final int btnParalisaIniciaSeparacao = 2131230853;
        public static final int btnRemoveCart = 2131230854;
        public static final int btnSalvar = 2131230855;
        public static final int btnSalvarConfig = 2131230856;
        public static final int btnSaveSecao = 2131230857;
        public static final int btnSomar = 2131230858;
        public static final int btnUpdateSystem = 2131230859;
        public static final int btnValidarLogin = 2131230860;
        public static final int btnVoltarConfig = 2131230861;
        public static final int btnVolume = 2131230862;
        public static final int buttonConfirmarRomaneio = 2131230863;
        public static final int buttonSair = 2131230865;
        public static final int cbMotivoFalta = 2131230871;
        public static final int checkConferente = 2131230880;
        public static final int checkSalvarUsuario = 2131230881;
        public static final int checkSeparador = 2131230882;
        public static final int comboSeparador = 2131230898;
        public static final int constraintLayout = 2131230902;
        public static final int container = 2131230903;
        public static final int containerHeader = 2131230904;
        public static final int containerMotivoFalta = 2131230905;
        public static final int containerNoRegister = 2131230906;
        public static final int containerQtdRomaneio = 2131230907;
        public static final int emptyRegister = 2131230958;
        public static final int icon_message = 2131231001;
        public static final int imgHeaderDialog = 2131231006;
        public static final int imgHeaderMsgConfirm = 2131231007;
        public static final int imgStatusRomaneio = 2131231008;
        public static final int include = 2131231010;
        public static final int include2 = 2131231011;
        public static final int include3 = 2131231012;
        public static final int include4 = 2131231013;
        public static final int include5 = 2131231014;
        public static final int include6 = 2131231015;
        public static final int info = 2131231017;
        public static final int layoutDadosRomaneio = 2131231026;
        public static final int layoutObsPedido = 2131231027;
        public static final int layoutPulmao = 2131231028;
        public static final int listViewCarts = 2131231036;
        public static final int listViewCartsConferente = 2131231037;
        public static final int listViewDetalheRomaneio = 2131231038;
        public static final int listViewItensPedido = 2131231039;
        public static final int listViewOcorrencias = 2131231040;
        public static final int listViewPedidos = 2131231041;
        public static final int listViewRomaneiosList = 2131231042;
        public static final int listViewRomaneiosPendentes = 2131231043;
        public static final int listViewSeparadores = 2131231044;
        public static final int logo_food = 2131231046;
        public static final int menuCloseApp = 2131231071;
        public static final int menuConfig = 2131231072;
        public static final int menuObsPedido = 2131231073;
        public static final int menuToBack = 2131231074;
        public static final int pgBar = 2131231144;
        public static final int progressBar = 2131231148;
        public static final int radioNaoPegouProduto = 2131231152;
        public static final int radioPegouProdutoErrado = 2131231153;
        public static final int radioPegouQtdErrada = 2131231154;
        public static final int swipeRefreshRomaneios = 2131231226;
        public static final int textView6 = 2131231252;
        public static final int toastIcon = 2131231266;
        public static final int txtAddCart = 2131231279;
        public static final int txtAddVolume = 2131231280;
        public static final int txtIpServer = 2131231281;
        public static final int txtMesaConferente = 2131231282;
        public static final int txtObsItemConferente = 2131231283;
        public static final int txtPorServer = 2131231284;
        public static final int txtQtdFalta = 2131231285;
        public static final int txtQtde = 2131231286;
        public static final int txtSecao = 2131231287;
        public static final int txtSenhaSeparador = 2131231288;
        public static final int txtSubSecao = 2131231289;
        public static final int txvCidCliPedido = 2131231290;
        public static final int txvCodProd = 2131231291;
        public static final int txvCodProdItem = 2131231292;
        public static final int txvConfirmMessageText = 2131231293;
        public static final int txvDescMotivo = 2131231294;
        public static final int txvDescProd = 2131231295;
        public static final int txvDescProdItem = 2131231296;
        public static final int txvDescSecaoSubSecao = 2131231297;
        public static final int txvDtInicioSeparacao = 2131231298;
        public static final int txvHeaderTitle = 2131231299;
        public static final int txvIdRomaneio = 2131231300;
        public static final int txvLabelMessage = 2131231301;
        public static final int txvLoading = 2131231302;
        public static final int txvMessage = 2131231303;
        public static final int txvNomeCliPedido = 2131231304;
        public static final int txvNomeSeparador = 2131231305;
        public static final int txvNumPedido = 2131231306;
        public static final int txvNumeroCarrinho = 2131231307;
        public static final int txvObsConferente = 2131231308;
        public static final int txvObsDetalhe1 = 2131231309;
        public static final int txvObsDetalhe2 = 2131231310;
        public static final int txvObsDetalhe3 = 2131231311;
        public static final int txvObsItem = 2131231312;
        public static final int txvObsPedido = 2131231313;
        public static final int txvOcorrencia = 2131231314;
        public static final int txvPercentual = 2131231315;
        public static final int txvPrioridade = 2131231316;
        public static final int txvQtdItem = 2131231317;
        public static final int txvQtdItemFalta = 2131231318;
        public static final int txvQtdItensPedido = 2131231319;
        public static final int txvQtdRomaneio = 2131231320;
        public static final int txvQtdSubSecao = 2131231321;
        public static final int txvQuantidade = 2131231322;
        public static final int txvResolvidos = 2131231323;
        public static final int txvRomaneio = 2131231324;
        public static final int txvRua = 2131231325;
        public static final int txvSecao = 2131231326;
        public static final int txvSpinerNomeSeparador = 2131231327;
        public static final int txvStatus = 2131231328;
        public static final int txvStatusItem = 2131231329;
        public static final int txvSubSecao = 2131231330;
        public static final int txvSubTitulo = 2131231331;
        public static final int txvTitulo = 2131231332;
        public static final int txvToastMessage = 2131231333;
        public static final int txvTotFaltas = 2131231334;
        public static final int txvTotItens = 2131231335;
        public static final int txvTotNaoEncontrados = 2131231336;
        public static final int txvTotSeparados = 2131231337;
        public static final int txvVendedorPedido = 2131231338;
        public static final int txvVersao = 2131231339;
    }

    /**
     * Recursos de layout.
     */
    public static final class layout {
        private layout() {}
        public static final int activity_conferente_home = 2131427356;
        public static final int activity_config = 2131427357;
        public static final int activity_home_separador = 2131427358;
        public static final int activity_initial_screen = 2131427359;
        public static final int activity_itens_pedido = 2131427360;
        public static final int activity_login = 2131427361;
        public static final int activity_main = 2131427362;
        public static final int activity_main2 = 2131427363;
        public static final int activity_pedidos_romaneio = 2131427364;
        public static final int activity_romaneio_detalhe = 2131427365;
        public static final int activity_romaneios_list = 2131427366;
        public static final int header_msg_confirm = 2131427383;
        public static final int layout_modal_ocorrencia = 2131427384;
        public static final int layout_show_message = 2131427385;
        public static final int layout_temporario = 2131427386;
        public static final int model_add_carts = 2131427405;
        public static final int model_add_volume = 2131427406;
        public static final int model_cad_secao = 2131427407;
        public static final int model_carrinho_list = 2131427408;
        public static final int model_confirm_message = 2131427409;
        public static final int model_header = 2131427410;
        public static final int model_itens_pedidos_adapter = 2131427411;
        public static final int model_loading = 2131427412;
        public static final int model_message_pulmao = 2131427413;
        public static final int model_obs_item_conferente = 2131427414;
        public static final int model_obs_pedido = 2131427415;
        public static final int model_ocorrencia_adapter = 2131427416;
        public static final int model_opcao_detalhe_romaneio = 2131427417;
        public static final int model_opt_rm_nao_liberado = 2131427418;
        public static final int model_pedidos_list = 2131427419;
        public static final int model_romaneio_detalhe_adapter = 2131427420;
        public static final int model_romaneio_list_adapter = 2131427421;
        public static final int model_romaneios_pendentes = 2131427422;
        public static final int model_secao_subsecao = 2131427423;
        public static final int model_sem_registro = 2131427424;
        public static final int model_separador_adapter = 2131427425;
        public static final int model_separadores_spinner_adapter = 2131427426;
        public static final int model_spinner_motivo_falta = 2131427427;
        public static final int model_toast_message = 2131427428;
        public static final int model_view_carrinho_conferente = 2131427429;
        public static final int toolbar = 2131427495;
    }

    /**
     * Recursos de mipmap.
     */
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_round = 2131492865;
    }

    /**
     * Recursos de string.
     */
    public static final class string {
        private string() {}
        public static final int app_name = 2131623964;
        public static final int app_version = 2131623965;
        public static final int versao_apk_int = 2131624060;
    }

    /**
     * Recursos de estilo.
     */
    public static final class style {
        private style() {}
        public static final int Theme_SeparacaoRomaneio = 2131690082;
    }

    /**
     * Recursos de XML.
     */
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 2131820544;
        public static final int data_extraction_rules = 2131820545;
        public static final int filepaths = 2131820546;
    }
}
