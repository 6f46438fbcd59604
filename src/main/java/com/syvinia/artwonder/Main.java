/*
 * Runs the editing screen. The user picks a shape, a background and an effect from horizontal
 * thumbnail lists, sees an editable preview with a sticker laid over it, and saves the result
 * after an interstitial ad. onCreate loads the image chosen on the previous screen and wires the
 * buttons. Each tab method resets the shared thumbnail state with startItemLoading, fills
 * itemsByPosition from assets, and binds the list. Item clicks store selection indexes that
 * loadItem and the background tasks read. Saving runs onSaveClick, then showInterstitial, then
 * saveImage, which exportStarted guards before a SaveImageTask starts.
 */
package com.syvinia.artwonder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syvinia.layout.ChildViewSizer;
import com.sileria.android.view.HorzListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class Main extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * View id given to editableImageView, so showPreview can check through
	 * frameLayout.findViewById whether the preview is already attached.
	 */
	private final int previewId=1234;
	final int stickerViewId = 10215;
	
	AdView adView;
	RelativeLayout frameLayout;
	ImageView2 stickerView;
	TheApp app;
	public int activeTabId;
	private ItemListAdapter thumbnailAdapter;
    private ChildViewSizer layoutHelper;
	String imagePath;
	
	ImageCanvasView editableImageView;
	private ImageCanvasView overlayImageView;
    
    /**
     * Id of the list whose adapter startItemLoading built last, or -1 before any tab has opened.
     * The tab methods compare against it so that a second press on the same tab toggles the list
     * instead of reloading it.
     */
    private int currentListId=-1;
    
    /**
     * Set to true on the first shape selection in onItemClick. While it is false, highlightButton
     * keeps the Background button text in the disabled colour.
     */
    private boolean backgroundEnabled = false;

	private DisplayMetrics displayMetrics;
    int screenHeight;
    int screenWidth;
    
    /**
     * The background list position that opens the device gallery instead of applying a bundled
     * background asset.
     */
    private final int galleryItemPosition=16; 
    
    private ImageLoader imageLoader=null;

    Uri imageUri;
    int shapeSelectedIndex=-1;
    int backgroundSelectedIndex=0;
    private int effectSelectedIndex=0;
    private InterstitialAd interstitialAd=null;
    
    ImageUtils imageUtils;
    ShaderHelper shaderHelper;
    
    private ProgressDialog progressDialog;      
    
    /**
     * Cleared by clearItemCache in onDestroy and not otherwise touched here.
     */
    private Hashtable itemCache = new Hashtable(1);
    /**
     * Maps an Integer list position to an ItemInfo. The same table is handed to each new
     * ItemListAdapter and is emptied by startItemLoading, so it only ever holds the current tab's
     * items.
     */
    Hashtable itemsByPosition = new Hashtable(1);
    /**
     * Point in unscaled preview coordinates where the sticker's centre is placed.
     * parseSizeFromName overwrites both values from the chosen shape's asset name.
     */
    private int posX = 480;
    private int posY = 480;   
    
    /**
     * Set in onStart for extra-large screens and passed to layoutBitmap. It also decides the
     * landscape case when the result is rendered.
     */
    boolean landscapeLocked = false;
    /**
     * Stays true once an export starts, so repeated save presses don't launch another
     * SaveImageTask.
     */
    boolean exportStarted = false;
    
    /**
     * Shape bitmap produced by loadItem after the optional blur and renderFrame.
     * applyBackgroundIfEnabled only refreshes the shader while this is non-null.
     */
    Bitmap currentBitmap = null;

    // Resize bitmap to a 948x948 square.
    Bitmap scaleToSquare(Bitmap src){
        // A null source returns null. The scale uses the shorter side, so the square is fully
        // covered and the longer side is cropped evenly.
        System.gc();
        Bitmap dst = null;
        if(src != null){
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            // Calculate and apply transformation for the new resolution
            int targetSize = 948;
            // For example, 1896x1200 gives 948/1200 = 0.79. Scaling about the source centre and
            // then shifting by ((948-w)/2, (948-h)/2) lands that centre at (474,474).
            float scaleRatio = targetSize / (Math.min(srcWidth, srcHeight) * 1.0f);
            dst = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);

            Canvas dstCanvas = new Canvas(dst);
            Matrix dstMatrix = new Matrix();
            dstMatrix.postScale(scaleRatio, scaleRatio, srcWidth/2.0f,srcHeight/2.0f);
            dstMatrix.postTranslate((targetSize-srcWidth)/2.0f, (targetSize-srcHeight)/2.0f);
            dstCanvas.drawBitmap(src, dstMatrix, new Paint());
            
            // The source is recycled here, so callers must not use src after this returns.
            imageUtils.recycleBitmap(src);
            System.gc();
        }            
        return dst;
    }
    
    /**
     * Writes dst as a quality-100 JPEG to <external storage>/<app name>/<fname>.jpeg, then inserts
     * a MediaStore row pointing at it so gallery apps list it. Any exception is printed and
     * swallowed, and the returned string is whatever path had been built by then.
     */
    String saveBitmapToGallery(Bitmap dst, String fname, ContentResolver cr){
        String file_path = "";
		try{

            System.gc();
    		File dir = new File(Environment.getExternalStorageDirectory().toString()+"/"+getString(R.string.app_name));    	
    	    if(!dir.exists()){
    	    	dir.mkdirs();
    	    }
            file_path = dir + "/" + fname + ".jpeg";       		    
        	File file = new File(file_path);  
        	FileOutputStream fOut = new FileOutputStream(file); 
        	// The finally block closes the stream even when compress or flush throws.
        	try{
        		dst.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
        		fOut.flush();
        	} finally{
        		fOut.close();  
        	}

        	System.gc();
             //update image to gallery
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fname);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.ORIENTATION, 0);
			values.put(MediaStore.Images.Media.BUCKET_ID, R.string.app_name);
			values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, fname);
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());		       

			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);	        			
    	} catch(Exception e){
    		e.printStackTrace();
    	}        	
        return file_path;
    } 

    
    /**
     * Binds only a list with no child views yet, so a list that is already showing rows keeps its
     * current adapter and listener. Spacing between items is 7 pixels.
     */
    private void setupListView(int listId, BaseAdapter adapter){

    	// Initialize list views and attach click listeners if they have not been attached
        HorzListView listview=(HorzListView)findViewById(listId);
        if(listview!=null && listview.getChildCount()==0){
    		listview.setAdapter(adapter);
    		listview.setOnItemClickListener(this);
    		
    		listview.setSpacing(7);
        }    	
    }    
    
    // Build image loader display options.
    protected DisplayImageOptions buildDisplayOptions(BitmapProcessor processor){  

		// The processor runs as a pre-processor, before the loader caches the bitmap, so the
		// cached thumbnails are already resized.
		DisplayImageOptions options = 
				 new DisplayImageOptions.Builder()
			    .showImageOnLoading(R.drawable.loading)
			    .showImageForEmptyUri(R.drawable.empty)
			    .cacheInMemory(true)
			    .cacheOnDisk(true)
			    .preProcessor(processor)
		    .build();  

    	return options;
    }
			   
    // Create the processor used to resize thumbnail images
    protected BitmapProcessor createScaleProcessor(int width, int height){
    	return new ScaleProcessor(this, width, height);
    }
    
    // Initialize the Image Loader instance. 
    protected void initImageLoader(){
		ImageLoaderConfiguration config = 
		new ImageLoaderConfiguration.Builder(this)
        .threadPoolSize(3)
        .threadPriority(3)    
        .memoryCacheSize(2000000)
    	.denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .build();
        
    	imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);        
    }
                   
    // Retrieve the currently active tab id.
	public int getSelectedIndex(){
		return activeTabId;
	}
    
	// Return the selected item index for the given tools list.
	public int getSelectedIndexFor(int listId){
		// Returns -1 for an unknown list id. The shape index also starts at -1, meaning nothing is
		// picked, while background and effect start at 0.
		int index=-1;
		if(listId==R.id.shape_items){
			index=shapeSelectedIndex;
		}
		else if(listId==R.id.background_items){
			index=backgroundSelectedIndex;
		}
		else if(listId==R.id.effect_items){
			index=effectSelectedIndex;
		}
		return index;
	}	
	
	// Show progress dialog for long time running tasks
    public void showProgress(int promtId){
        // Reuses the single dialog built by initProgressDialog. If it is already showing, the
        // message is left unchanged.
        if(progressDialog!=null){
        	if(!progressDialog.isShowing()){
	            progressDialog.setMessage(getString(promtId));
	            progressDialog.show();
        	}
        }    	
    }
    
    // Hide progress dialog for long time running tasks
    public void hideProgress(){
        if(progressDialog!=null){
	        if(progressDialog.isShowing()){
	            progressDialog.dismiss();
	        }
        }     
    }
    
    /**
     * Order matters here: show the list, stop pending loads, then empty the item table and both
     * loader caches before the new adapter is bound to the now-empty table. The caller fills
     * itemsByPosition afterwards. Because the disk cache is cleared, every tab switch decodes its
     * thumbnails again.
     */
    private void startItemLoading(int listId, BitmapProcessor processor, ImageMode listType){
    	toggleItemList(true);
        imageLoader.stop();
        itemsByPosition.clear();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

    	thumbnailAdapter=new ItemListAdapter(this, itemsByPosition, listId); 
    	thumbnailAdapter.setListType(listId, listType);
    	thumbnailAdapter.setImageLoader(imageLoader);
    	thumbnailAdapter.setDisplayOptions(buildDisplayOptions(processor));
    	
    	currentListId = listId;      	
    }
    
    /**
     * Takes the second-to-last "_" token and splits it on "x". For example,
     * "shapes/star_320x410_a.png" gives the tokens [shapes/star, 320x410, a.png], so posX=320 and
     * posY=410. An empty name, or one without "_", keeps the previous values. A non-numeric token
     * throws NumberFormatException, which is not caught here.
     */
    private void parseSizeFromName(String filename){
    	if(!filename.equals("")){
    		String[] names=filename.split("_");	    		
    		if(names.length>=2){
    			String name=names[names.length-2];
    			String[] sizes=name.split("x");
    			posX = Integer.parseInt(sizes[0]);
    			posY = Integer.parseInt(sizes[1]);
    		}
    	}    	
    }
    
    /**
     * With show false: if the shape list is current, only its visibility is toggled. Otherwise it
     * falls through and reloads like show true.
     */
    void showShapeTab(boolean show){
   		ImageUtils.lastListId=R.id.shape_items;
    	if(!show){
    		activeTabId=-1;
    		if(currentListId==R.id.shape_items){
    			toggleItemList(false);
	    		return;
	    	}
    	}
    	highlightButton(R.id.show_Button);
        showItemList(R.id.shape_items);
        
		int[] thumbSize = scaleThumbSize(45, 45, displayMetrics.densityDpi);
		// Uses the scaled height, thumbSize[1], plus the shared padding.
		ImageUtils.minGroupItemWidth=thumbSize[1]+ImageUtils.groupItemPadding;
   		startItemLoading(R.id.shape_items, createScaleProcessor(thumbSize[0], thumbSize[1]), ImageMode.SHAPE_NO_TEXT);	   		
   		loadShapeItems();
    	
    	setupListView(R.id.shape_items, thumbnailAdapter);
    }
    
    /**
     * Adds fixed padding by density bucket to a base size. For a 45x45 base: medium gives 55x56,
     * high gives 75x78, and extra-high or above gives 95x101. Densities below medium keep 45x45.
     */
    private int[] scaleThumbSize(int width, int height, int density){
    	if(DisplayMetrics.DENSITY_MEDIUM<=density && density<DisplayMetrics.DENSITY_HIGH){
    		width=width+10;
    		height=height+11;
    	}
    	else if(DisplayMetrics.DENSITY_HIGH<=density && density<DisplayMetrics.DENSITY_XHIGH){
    		width=width+30;
    		height=height+33;
    	} 
    	else if(density>=DisplayMetrics.DENSITY_XHIGH){
    		width=width+50;
    		height=height+56;
    	} 	
    	return new int[]{width, height};
    }
    
    // Attach the editable preview for the given bitmap and keep the sticker placed over it.
    void showPreview(Bitmap bitmap){
    	// The view is created once and then reused. It is rebuilt only after removePreview has
    	// cleared the field.
    	if(editableImageView==null){
    		editableImageView = new ImageCanvasView(this);
    		editableImageView.setId(previewId);
    	}
    	editableImageView.setmBitmap(bitmap);
    	// Layout and sticker sizing happen only when the preview is first attached. Later calls
    	// just swap the bitmap and reposition the sticker.
    	if(frameLayout.findViewById(previewId)==null){
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		if(params!=null){
    			editableImageView.setLayoutParams(params);
    			frameLayout.addView(editableImageView);
    		}
    		editableImageView.layoutBitmap(screenWidth, screenHeight, landscapeLocked);
    		if(stickerView!=null){
    			// Size the sticker to the scaled preview and center it
    			float scaleFactor = editableImageView.getmScaleFactor();
    			int width = editableImageView.getmWidth();
    			int height = editableImageView.getmHeight();
    			// The sticker's box matches the preview's displayed size: width*scale by
    			// height*scale, centred in frameLayout.
    			RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams((int)(width*scaleFactor), (int)(scaleFactor*height));
    			stickerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    			stickerView.setLayoutParams(stickerParams);
    		}
    	}
    	if(stickerView!=null){
    		// Place the sticker around the point parsed from the shape name
    		float scaleFactor = editableImageView.getmScaleFactor();
    		// For example, posX=480, scale 0.5 and a sticker 200 wide gives centerX=240 and
    		// mPosX=240-100=140.
    		float centerX = posX*scaleFactor;
    		float centerY = scaleFactor*posY;
    		stickerView.setmPosX(centerX - stickerView.getmWidth()/2.0f);
    		stickerView.setmPosY(centerY - stickerView.getmHeight()/2.0f);
    		stickerView.invalidate();
    	}
    	applyBackgroundIfEnabled();
    	editableImageView.invalidate();
    }
    
    // Show the tools list, or toggle its visibility if not forced to show.
    void toggleItemList(boolean always){
    	// With always=true the list is forced visible. Otherwise VISIBLE and GONE swap, and an
    	// INVISIBLE list counts as visible, so it becomes GONE.
    	LinearLayout llListView = (LinearLayout)findViewById(R.id.ll_lisview);    	
    	if(llListView!=null){ 
    		if(always){
    			llListView.setVisibility(View.VISIBLE);  
    		} else{
    			if(llListView.getVisibility()==View.GONE){
    				llListView.setVisibility(View.VISIBLE);
    			} else{
    				llListView.setVisibility(View.GONE);
    			}
    		}
    	}
    }
    
    // Adjust buttons related tools layout properties. Change button background color to indicate currently active tools list.
    private void highlightButton(int resId){

        // Every child of action_Layout is cast to Button, so a non-Button child there would throw
        // ClassCastException.
        LinearLayout aLayout=(LinearLayout)findViewById(R.id.action_Layout);
        if(aLayout!=null){        	
        	int count=aLayout.getChildCount();
        	if(count>0){
        		for(int i=0; i<count; i++){
        			View child=aLayout.getChildAt(i);
        			if(child!=null){
	        			if(child.getId()!=resId){
	        				child.setBackgroundResource(R.drawable.main_button_bg_normal);
	        				((Button)child).setTextColor(getResources().getColor(R.color.main_button_text_color_normal));
	        			}
	        			else{
	        				child.setBackgroundResource(R.drawable.main_button_bg_active);
	        				((Button)child).setTextColor(getResources().getColor(R.color.main_button_text_color_active));
	        			}
        			}        			
        		}
        		
        		// Runs after the loop, so the disabled colour overrides whatever the loop gave the
        		// Background button.
        		if(!backgroundEnabled){
		    		Button bButton = (Button)findViewById(R.id.background_Button);
		    		bButton.setTextColor(getResources().getColor(R.color.main_tools_text_color_disabled));
        		}
        	}
        }
    }
    
    // Resolve the selected image path, then load the image on another thread
    private void loadSelectedImage(boolean type){
        try{
        	BitmapLoader loader = new BitmapLoader(this);
        	if(Build.VERSION.SDK_INT < 19){
            	imagePath=loader.getPathFromUri(imageUri);     // -- For API < 19     		
        	} else{
            	imagePath=loader.getMediaPath(imageUri);       // -- For API >= 19 
            	if(imagePath==null || imagePath.equals("")){
                	imagePath=loader.getPathFromUri(imageUri); // -- For API < 19           		
            	}

        	}
		} catch(Exception e){
            // A failed lookup still starts the task, with an empty path.
            imagePath = "";
		}
      	// Load selected image from gallery on another thread
        if(!type){
            new LoadArtworkTask(this).execute();
        } else{
            new LoadSourceTask(this).execute();
        }
    }
    
    /**
     * The item is chosen by shapeSelectedIndex, not by the position argument. When no item exists,
     * currentBitmap is left as it was. A null decode leaves it null, and then the blur and
     * renderFrame are skipped.
     */
    final void loadItem(int position){
    	// Load the selected shape image from assets
    	if(itemsByPosition!=null){
    		ItemInfo item = (ItemInfo)itemsByPosition.get(shapeSelectedIndex);
    		if(item!=null){
                // Corner and tile bitmaps reach shaderHelper before renderFrame runs below.
                loadCornerBitmaps();
                BitmapFilter.collectGarbage();
	      		currentBitmap = imageUtils.loadBitmap(this, item.assetPath);
	      		parseSizeFromName(item.assetPath);
	      		ImageUtils.shapePath = item.assetPath;

				if(currentBitmap!=null){
					// A stack blur is applied only for a positive shared blurLevel, before the
					// frame is rendered.
					if(ImageUtils.blurLevel>0){
						BitmapFilter filter=new BitmapFilter();
						currentBitmap = filter.stackBlur(currentBitmap, ImageUtils.blurLevel);
					}
					currentBitmap = shaderHelper.renderFrame(currentBitmap, false);
				}
      		}
    	}  	
    }
    
    /**
     * The picked image comes back through onActivityResult with the same requestCode. If no app
     * can handle the chooser, only a toast is shown.
     */
    private void openGallery(int requestCode){
        try{        	
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT); 
            
            // Open selected gallery app.             
            startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser)), requestCode); 
        } catch(ActivityNotFoundException e){
            Toast.makeText(Main.this, getString(R.string.not_found_gallery_app), Toast.LENGTH_SHORT).show();
        }
    }

    // Show the corresponding tools list, this method can also be applied to hide all items lists, which will be used to show image preview.
    private void showItemList(int listId){
        LinearLayout llListView = (LinearLayout)findViewById(R.id.ll_lisview);     
        if(llListView!=null){
        	int count=llListView.getChildCount();
        	for(int i=0; i<count; i++){
        		HorzListView lView=(HorzListView)llListView.getChildAt(i);
                if(lView.getId()!=listId){
                	lView.setVisibility(View.GONE);
                }
                else{
                	// The tab methods call this before startItemLoading, so at this point
                	// thumbnailAdapter and currentListId still belong to the previously opened
                	// list.
                	if(currentListId!=listId && thumbnailAdapter!=null){
		            	thumbnailAdapter.notifyDataSetChanged();
		            	lView.setAdapter(thumbnailAdapter);
                	}
                	lView.setVisibility(View.VISIBLE);
                }
        	}
        }
        System.gc();
    }
    
    /**
     * Each thumbnail in background_thumbs is paired with the same file name under backgrounds,
     * keyed by its position in the listing.
     */
    private void loadBackgroundItems(){
    	ArrayList<String> files = ImageUtils.listAssets(this, "background_thumbs");
    	if(files!=null){
    		for(int i=0; i<files.size(); i++){
    			ItemInfo item=new ItemInfo();
    			item.index=i;
    			item.thumbPath="background_thumbs"+"/"+files.get(i);
    			item.assetPath="backgrounds"+"/"+files.get(i);
    			itemsByPosition.put(item.index, item);
    		}
    	}  		
    }
    
    private void loadFilterItems(){
    	String[] names = new FilterNameLister().getFilterNames(this);
    	ArrayList<String> files = new BitmapLoader(this).listAssets(this, "filters");
    	if(files!=null){  	
    		// Items are added only when the number of filter names equals the number of filter
    		// thumbnails. Otherwise the effect list stays empty. Filter items carry a display name
    		// and a thumbnail but no assetPath.
    		if(names.length==files.size()){
				for(int i=0; i<files.size(); i++){
					ItemInfo item=new ItemInfo();
					item.index=i;
					item.name=names[i];
					item.thumbPath="filters"+"/"+files.get(i);
					itemsByPosition.put(item.index, item);
				}
    		}
    	}  		
    }

    // Load shape items information
    private void loadShapeItems(){
    	ArrayList<String> files = ImageUtils.listAssets(this, "shape_thumbs");
    	if(files!=null){
    		for(int i=0; i<files.size(); i++){
    			ItemInfo item=new ItemInfo();
    			item.index=i;
    			item.thumbPath="shape_thumbs"+"/"+files.get(i);
    			item.assetPath="shapes"+"/"+files.get(i);
    			itemsByPosition.put(item.index, item);
    		}
    	}  		
    }
    
    // View filters options
    final void showEffectTab(){
   		ImageUtils.lastListId=R.id.effect_items;
    	if(currentListId==R.id.effect_items){
    		toggleItemList(false);                  	 		
	    	return;
    	}
    	highlightButton(R.id.effect_Button);
        showItemList(R.id.effect_items);
        
		int[] thumbSize = scaleThumbSize(45, 45, displayMetrics.densityDpi);				
    	startItemLoading(R.id.effect_items, createScaleProcessor(thumbSize[0], thumbSize[1]), ImageMode.FILTER_TYPE);
    	loadFilterItems();
    	setupListView(R.id.effect_items, thumbnailAdapter);
    }
    
    final void showBackgroundTab(){ 
   		ImageUtils.lastListId=R.id.background_items;
    	if(currentListId==R.id.background_items){
    		toggleItemList(false);                  	 		
	    	return;
    	}
    	highlightButton(R.id.background_Button);
        showItemList(R.id.background_items);
        
		int[] thumbSize = scaleThumbSize(45, 45, displayMetrics.densityDpi);				
    	startItemLoading(R.id.background_items, createScaleProcessor(thumbSize[0], thumbSize[1]), ImageMode.SHAPE_NO_TEXT);
    	loadBackgroundItems();
    	setupListView(R.id.background_items, thumbnailAdapter);
    }    
        
    private void clearItemCache(){
    	if(itemCache!=null){
    		itemCache.clear();
    	}
    }
    
    /**
     * Gives every button in action_Layout the width of the widest one, measured unconstrained.
     */
    private void setupActionLayout(){
    	
        ChildViewSizer sizer = new ChildViewSizer();
        LinearLayout actionLayout = (LinearLayout)findViewById(R.id.action_Layout);
        
        if(actionLayout!=null){
        	sizer.equalizeChildWidths(actionLayout);
        }
    }
    
    private void loadCornerBitmaps(){
    	if(overlayImageView==null){
        	// inScaled=false keeps the decoded pixel size equal to the resource file, whatever the
        	// screen density.
        	BitmapFactory.Options options = new BitmapFactory.Options(); 
            options.inScaled= false;
    		Bitmap cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.corner, options);
    	    Bitmap tileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.repeat, options);  
    	    
    	    if(shaderHelper != null){
	    	    shaderHelper.setCornerBitmap(cornerBitmap);
	    	    shaderHelper.setTileBitmap(tileBitmap);
    	    }
    	}    	
    }

    /**
     * The view is removed before its bitmap is released. Nulling the field makes showPreview build
     * a fresh view, and makes confirmExit treat the screen as having no edits.
     */
    final void removePreview(){
    	
		// Hide image preview view
		if(editableImageView!=null){
            frameLayout.removeView(editableImageView);
			editableImageView.releaseBitmap();
			editableImageView = null;
		}
    }
    
    private void applyBackgroundIfEnabled(){
    	
    	// The shader is refreshed only after a background has been applied and both the preview and
    	// its bitmap exist.
    	if(ImageUtils.backgroundApplied){    		
			// Reapply selected image background, if any
			if(editableImageView!=null && currentBitmap!=null){
	      		editableImageView.updateShader();
			}
    	}
    }

    private void initProgressDialog(){
    	if(progressDialog==null){
	        // Indeterminate and not cancelable, so only hideProgress closes it.
	        progressDialog = new ProgressDialog(this);  
	        progressDialog.setIndeterminate(true);  
	        progressDialog.setCancelable(false);	              
    	}
    }
    
    private void removeOverlayView(){
    	
		// Hide image preview view
		if(overlayImageView!=null){
            frameLayout.removeView(overlayImageView);
			overlayImageView.releaseBitmap();
			overlayImageView = null;
		}
    }
    
    private void releaseResources(){
        
        // The sticker is detached before its image is released. The shared cached bitmap in
        // ImageUtils is recycled after that.
        if(frameLayout!=null && stickerView!=null){
    		frameLayout.removeView(stickerView);
            stickerView.releaseImage();
        }
        
        if(imageUtils!=null){
			imageUtils.recycleBitmap(ImageUtils.cachedBitmap);
			BitmapFilter.collectGarbage();
        }
    }
      
    final void confirmExit(){
    	// With no preview there is nothing to save, so it goes straight to the welcome screen.
    	// Otherwise the yes and no listeners decide what happens.
    	if(editableImageView == null){
			openWelcome();
    	}
    	else{
	    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.app_name);
	    	builder.setMessage(R.string.alert_to_save_changes);
	    	builder.setPositiveButton(R.string.yes, new ConfirmDialogListener(this));
	    	builder.setNegativeButton(R.string.no, new CancelDialogListener(this));
	
	    	builder.show();
    	}	
    }
    
    final void saveImage(){
    	
    	if(!exportStarted){
			// Both the preview and the sticker must exist. Otherwise nothing happens and
			// exportStarted stays false.
			if(editableImageView==null || stickerView==null){
				return; 
			}		

			exportStarted = true;
			startExport();		
    	}
    }

    private void startExport(){
        new SaveImageTask(this).execute();
    }

    final void openWelcome(){
        // CLEAR_TOP together with finish() leaves the welcome screen on top without this activity
        // behind it.
        Intent intent = new Intent(this, Welcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
        System.gc();    
    }
    
    // Export bitmap data to new bitmap - you must release returned Bitmap resource when finished manually.
    public Bitmap renderResult(ImageCanvasView imageView, boolean landscape){

        // The output is always 960x960 on white, whatever the screen size. The caller owns the
        // returned bitmap.
        Bitmap preview = Bitmap.createBitmap(960,960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
  		canvas.drawColor(Color.WHITE);

  		float scaleFactor = imageView.getmScaleFactor();
		float targetWidth = imageView.getmWidth();
		float targetHeight = imageView.getmHeight();

		// Adjust image related size, always place center point at center of screen
		canvas.scale(1.0f/scaleFactor, 1.0f/scaleFactor, targetWidth/2.0f, targetHeight/2.0f);  
		canvas.translate(-imageView.getmPosX(),-imageView.getmPosY());  
        
        Matrix m2 = new Matrix();
        canvas.save();
        // The sticker is scaled and rotated about its own centre, then moved to its on-screen
        // position plus the margin of the centred preview.
        m2.postScale(stickerView.getmScaleFactor(), stickerView.getmScaleFactor(), stickerView.getmWidth()/2.0f,stickerView.getmHeight()/2.0f);
        m2.postRotate(stickerView.getmRotateDegree(), stickerView.getmWidth()/2.0f,stickerView.getmHeight()/2.0f);
        if(!landscape){
            // For example, screenWidth 1080, width 948 and scale 1.0 give an x margin of
            // (1080-948)/2 = 66.
            m2.postTranslate(stickerView.getmPosX()+(screenWidth-targetWidth*scaleFactor)/2.0f,stickerView.getmPosY()+(screenHeight-targetHeight*scaleFactor)/2.0f);
        }
        else{
            // Landscape mode uses the longer screen side for x and the shorter for y.
            m2.postTranslate(stickerView.getmPosX()+(Math.max(screenWidth,screenHeight)-targetWidth*scaleFactor)/2.0f,stickerView.getmPosY()+(Math.min(screenWidth,screenHeight)-targetHeight*scaleFactor)/2.0f);
        }
        canvas.drawBitmap(stickerView.getmImage(), m2 , stickerView.getPaint());
        // This restore pops the save made before the sticker. The save and restore that follow
        // leave the canvas with the base transform set before the sticker was drawn.
        canvas.restore();
        canvas.save();
        
      		Matrix matrix = new Matrix();
    		Paint paint = new Paint();  
    		canvas.restore();        
            
    		// This translate and scale exactly undo that base transform, so the background bitmap
    		// is drawn at the origin at full size. It is drawn after the sticker, so it lies on
    		// top of it.
    		canvas.translate(imageView.getmPosX(),imageView.getmPosY());  
    		canvas.scale(scaleFactor, scaleFactor, targetWidth/2.0f, targetHeight/2.0f);  
            
			canvas.drawBitmap(imageView.getBackgroundShaderedBitmap(), matrix, paint); 
  		
        return preview;
    }
    
	protected void loadAd(){
		AdRequest ar = new AdRequest.Builder().build();
		interstitialAd.loadAd(ar);	 		
	}
	
	// Initiate/reload AdMob interstitial advertisement.
	protected void initAd(){
		// The ad is requested before its listener is attached. loadAd is the call that issues a
		// new request.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(ImageUtils.adUnitId);
		loadAd();		
		interstitialAd.setAdListener(new AdClosedListener(this));
	}	
	
	// Continue after the advertisement.
	protected void proceedAfterAd(){
		// Export final image
		saveImage(); 
	}	
	
	// Save button: show the ad, then save.
	final void onSaveClick(){
		showInterstitial();
	}

	// Show interstitial advertisement.
	protected void showInterstitial(){
		// If no ad has loaded yet, saving starts at once. When an ad is shown, saving is not
		// started from here.
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}
		else{
			proceedAfterAd();
		}
	}	

	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Only request code 1003 is handled, which is the code used when the gallery item in the
        // background list opens the gallery. A null data Intent throws inside the try and ends in
        // the could-not-load toast.
        if(resultCode==RESULT_OK) {  
            switch(requestCode) {
                case 1003:
                    try {
                        imageUri = data.getData();                           
                        loadSelectedImage(true);                               
                    } catch (Exception e) {
                        Toast.makeText(Main.this, getString(R.string.could_not_load), Toast.LENGTH_SHORT).show();
                    }
                    break;	
            }
        }  
    }     
    
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {     
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
                  
        // The ad is set up even if the application object is missing. All the remaining setup
        // happens only when it is present.
        initAd();
        
        app = (TheApp)getApplication();
        
        if(app!=null){
        	
        	// Retrieve the selected image from source page
        	imageUri = app.getSelectedUri();
        	
        	// Initialize frame layout reference
            frameLayout = (RelativeLayout)findViewById(R.id.frame_layout);
            
            imageUtils=new ImageUtils(); 
            displayMetrics = new DisplayMetrics();
            shaderHelper = new ShaderHelper(this);
            layoutHelper = new ChildViewSizer();
            
            initProgressDialog();
		    
		    // Determine phone screen dimensions
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;   
            
            // Start loading the corresponding image.
            loadSelectedImage(false); 
                        
            initImageLoader();
            
            // Initialize show button
            Button sButton = (Button)findViewById(R.id.show_Button);
            sButton.setOnClickListener(new ToggleClickListener(this));
            
        	// Initialize cancel button
            final Button cButton = (Button)findViewById(R.id.cancel_Button);
            cButton.setOnClickListener(new ActionClickListener(this));

            final Button okButton = (Button)findViewById(R.id.ok_Button);
            okButton.setOnClickListener(new RefreshClickListener(this));             
            
            final Button eButton = (Button)findViewById(R.id.effect_Button);
            eButton.setOnClickListener(new ResetClickListener(this));
            
            // Disable the Background button until users have selected at least one of their art icons.
            final Button bButton = (Button)findViewById(R.id.background_Button);
            // The Background button stays disabled until onItemClick records the first shape
            // selection.
            bButton.setEnabled(false);
            bButton.setClickable(false);
            bButton.setTextColor(getResources().getColor(R.color.main_tools_text_color_disabled));
            
            bButton.setOnClickListener(new ApplyClickListener(this));
            
            // set buttons width equal
            setupActionLayout();
        }
    }     
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
        // Pending thumbnail loads stop first. Then the shader helper is released and the preview,
        // overlay and sticker resources are freed.
        if(imageLoader!=null){
          imageLoader.stop();
        }
        
    	clearItemCache();
    	
		if(shaderHelper!=null){
		    shaderHelper.release();
		    shaderHelper=null;
		}

		if(adView != null){
            adView.destroy();
		}
		
		// Destroy used preview views, no need to persist any additional image related resources.
		removePreview();
		removeOverlayView();		
		
		// Clean other used processes.
		releaseResources();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch(parent.getId()){
        	case R.id.shape_items:
        		// Clicking the already selected shape returns early, skipping the System.gc() at
        		// the end. A new shape resets every visible row's background, marks this row, and
        		// starts ProcessImageTask.
        		if(shapeSelectedIndex!=position){    			    	
		    		layoutHelper.setChildBackgrounds(parent, R.drawable.item_no_text_normal);
		    		view.setBackgroundResource(R.drawable.item_selected);
		    		shapeSelectedIndex=position;
		    		new ProcessImageTask(this).execute(); // Load the selected shape on another thread
		    		if(!backgroundEnabled){
		    			backgroundEnabled = true;
			    		Button bButton = (Button)findViewById(R.id.background_Button);
			    		if(bButton!=null){
			    			bButton.setEnabled(true);
			    			bButton.setClickable(true);
			    			bButton.setTextColor(getResources().getColorStateList(R.color.main_button_text_color_normal));
			    		} 
		    		}
        		}
        		else{
        			return;
        		}
	    		break;
        	case R.id.background_items:
        		// Position 16 opens the gallery and sets the index to -1, so clicking the
        		// previously selected background afterwards still counts as a change.
        		if(position==galleryItemPosition){
        			backgroundSelectedIndex=-1;                   
                   	openGallery(1003);  
                }
                else{
                	if(backgroundSelectedIndex!=position){            				
                		backgroundSelectedIndex=position;   
	            		layoutHelper.setChildBackgrounds(parent, R.drawable.item_no_text_normal);
	            		view.setBackgroundResource(R.drawable.item_selected);
	            		
	            		new LoadSelectedTask(this).execute();
	            	}
                	else{
                		return;
                	}
	            }
        		break;
        	case R.id.effect_items:
        		if(effectSelectedIndex!=position){            				
            		layoutHelper.setChildBackgrounds(parent, R.drawable.group_item_normal);
            		view.setBackgroundResource(R.drawable.item_selected);
            		effectSelectedIndex=position;
            		// The effect is applied straight to the sticker by list position, so
            		// stickerView must already exist when this list is used.
            		stickerView.applyColorFilter(position);
	            }
        		else{
        			return;
        		}
				break;
        } 
        
        System.gc();
	}     

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back is handled here, so the default handling doesn't close the screen under the dialog.
            confirmExit();
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart(){
		super.onStart();		
		
		// Extra-large screens are locked to landscape, and landscapeLocked is passed to the
		// preview's layoutBitmap.
		if(ImageUtils.getScreenLayout(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    landscapeLocked = true;
		}	
    }	
}
