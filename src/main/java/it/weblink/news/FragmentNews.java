/*
 * Shows the app-wide news list and keeps an offline copy. A background thread downloads the JSON
 * array when the network is up and saves it through QueryDB; if the download returns null or there
 * is no network, it reads the saved copy instead. settaAdapter then binds AdapterNews, or an
 * empty-state adapter, on the UI thread. If GestionePush holds a pending news id from a
 * notification, it opens that item and clears the flag. Taps and the notification path both pass
 * the chosen entry's JSON to ActivityNewsDettaglio.
 */
package it.weblink.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import it.alessio.DB.QueryDB;
import it.alessio.JSON.JSON;
import it.alessio.Utility.PublicProcedures;
import it.weblink.analytics.GoogleAnalyticsUtils;
import it.weblink.ascomsaronnoadr.GestionePush;
import it.weblink.ascomsaronnoadr.R;
import it.weblink.special_adapter.AdapterNoContent;

import org.json.JSONArray;

public class FragmentNews extends Fragment implements AdapterView.OnItemClickListener{
	
	private ListView listView;
	private JSONArray listaNews;
	private ProgressBar progressBar;
	public static int IDNews=0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_lista_news, container,false);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarListViewHeader);
		listView = (ListView) view.findViewById(R.id.lista);
		listView.setOnItemClickListener(this);
		
		// Called from onCreateView, so a new download starts each time the fragment's view is
		// recreated.
		downloadNews();
		
		return view;
	}
	
	//----------------------------------------------------------------------------------------------------------------------------

	@SuppressWarnings("all")
	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.sendView(getActivity(), "News: Lista");
	}
	
	//----------------------------------------------------------------------------------------------------------------------------

	private void downloadNews(){
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {		
			public void run(){
				if(PublicProcedures.isNetworkAvailable(getActivity())){
                    listaNews = JSON.getJSONarray("http://portal.example/service.svc/getnewsfromdevice?idapp=1&language="+PublicProcedures.getLanguage());
					// The fragment may have been detached while the request ran; getActivity then
					// returns null and the thread stops before touching the database or UI.
					if(getActivity()==null) return;

					if(listaNews!=null){
						// se sono riuscito ad ottenere dati da internet aggiorno l'eventuale database
						QueryDB.salvaNewsNelDB(getActivity(), listaNews.toString());
					}
					else{
						// se il download non riesce prendo i dati dal db
						listaNews = QueryDB.getNewsDalDB(getActivity());	
					}
				}
				else{
					// se non ho la connessione prendo i dati dal db
					listaNews = QueryDB.getNewsDalDB(getActivity());
				}
				getActivity().runOnUiThread(settaAdapter);
			}
		};
		thread.start();
	}
	
	Runnable settaAdapter = new Runnable(){
		public void run(){
			// Checked again because the runnable can run after the fragment has been detached.
			if(getActivity()==null) return;
			progressBar.setVisibility(View.INVISIBLE);
			// An empty array, as well as null, gets the "no content" row instead of a blank list.
			if(listaNews!=null && listaNews.length()!=0){
				listView.setAdapter(new AdapterNews(getActivity(), listaNews));
			}
			else{
				listView.setAdapter(new AdapterNoContent(getActivity(), getString(R.string.no_content_found)));
			}
			// se c'è la notifica da aprire mi apre quella quando mette tutto poi risetto il flag
			if(GestionePush.getFlag(getActivity(), "news")>0){
				apriNewsDaPush();
				// Sent only after apriNewsDaPush has run, which normally resets the "news" flag to
				// 0.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("refresh_icone_menu"));			
			}
		}
	};
	
	private void apriNewsDaPush(){
		try {
			// Linear search on the "id" field: with flag 42 and ids [40, 42, 45] index becomes 1;
			// an id not in the list leaves -1, so nothing opens.
			int index=-1;
			int IDNewsDaAprire = GestionePush.getFlag(getActivity(), "news");
			for(int i=0;i<listaNews.length();i++){			
                int ID = listaNews.getJSONObject(i).getInt("id");
                if(ID==IDNewsDaAprire){
					index=i;
					break;
				}
			}
			if(index>=0){
				apriNews(index);
			}
			// Reset even when no match was found, so the same id is not looked up again on the
			// next load; an exception earlier in the block skips the reset.
			GestionePush.setFlag(getActivity(), "news",0);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		apriNews(position);
	}
	
	/**
	 * position is the row index, which equals the array index because AdapterNews maps rows to
	 * entries one to one.
	 */
	private void apriNews(int position){
		try {
			Intent i = new Intent(getActivity(), ActivityNewsDettaglio.class);
			i.putExtra("dettaglio", listaNews.getJSONObject(position).toString());
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//----------------------------------------------------------------------------------------------------------------------------

}
