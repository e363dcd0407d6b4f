/*
 * Builds a detailed special-news item on top of what SpecialNews parses, adding an image, a
 * comment string and a list of SpecialColumnNews read from the JSON "data" array. The constructor
 * that takes OfflineDataInfo rewrites the image and thumb URLs to paths under the offline image
 * directory and passes that info to each column entry. Parsing failures are swallowed, so fields
 * after the failing step stay null.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.ListAreEmptyException;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialNewsDetail extends SpecialNews
{
  private ArrayList<SpecialColumnNews> specialColumnNews;
  private String image;
  private String comments;

  public ArrayList<SpecialColumnNews> getSpecialColumnNews()
  {
    return this.specialColumnNews;
  }

  public void setSpecialColumnNews(ArrayList<SpecialColumnNews> specialColumnNews)
  {
    this.specialColumnNews = specialColumnNews;
  }

  public SpecialNewsDetail(){}
  public SpecialNewsDetail(JSONObject data)throws DataInvalidException{
	  super(data);
	  
		try {

			String imagePath = data.getString("image");

			if (!Tool.isStringDataNull(imagePath)) {
				this.setImage(data.getString("image"));
			}
			this.setComments(data.getString("comments"));
			
		} catch (Exception e1) {
			// A missing image or comments key returns here, so the column list below is never
			// parsed.
			return;
		}
		try {

			JSONArray dataarr = data.getJSONArray("data");
			int dataarrlen = dataarr.length();
			if (dataarrlen == 0) {
				// An empty array lands in the catch below, leaving specialColumnNews null rather
				// than an empty list; so does any entry that fails to parse.
				throw new ListAreEmptyException();

			} else {
				if (dataarrlen != 0) {
					ArrayList<SpecialColumnNews> sln = new ArrayList<SpecialColumnNews>();

					for (int j = 0; j < dataarrlen; j++) {
						sln.add(new SpecialColumnNews(dataarr.getJSONObject(j)));
					}
					this.setSpecialColumnNews(sln);

				}
			}
		} catch (Exception e) {
		}

		
  }
public SpecialNewsDetail(JSONObject data,OfflineDataInfo offlineData)throws DataInvalidException{
	super(data);
	  
		try {

			String imagePath = data.getString("image");

				try {
					if (Tool.isStringDataNull(imagePath)) {
						// An image that Tool.isStringDataNull reports as empty is replaced by the
						// literal "local".
						this.setImage("local");
					}else {
						String[] needImage = imagePath.split("\\/\\/");	
						this.setImage(offlineData.getImagePath()+"/"+needImage[1]);
					}
				} catch (Exception e) {
					if (!Tool.isStringDataNull(imagePath)) {
						this.setImage(imagePath);
					}
				}
				
			
			String thumbPath = data.getString("thumb");
				try {
					if (Tool.isStringDataNull(thumbPath)) {
						this.setThumb("local");
					} else {
						String[] urlParts = thumbPath.split("\\/\\/");
						this.setThumb(offlineData.getImagePath()+"/"+urlParts[1]);
						// The same rewritten path also becomes the local image path; the fallback
						// below derives it from the URL through ImageUtil and sets it only when
						// that result is non-empty.
						this.setLocalImagePath(offlineData.getImagePath()+"/"+urlParts[1]);

					}

				} catch (Exception e) {
					if (!Tool.isStringDataNull(thumbPath)) {
						this.setThumb(thumbPath);
						String backLocalImagePath = ImageUtil.createImageLocalPathByUrl(thumbPath);
						if (!Tool.isStringDataNull(backLocalImagePath)) {
							this.setLocalImagePath(backLocalImagePath);
						}
						
					}
				
				}
			// Comments are read only after image and thumb, so a missing "thumb" key returns early
			// and leaves comments unset.
			this.setComments(data.getString("comments"));
			
		} catch (Exception e1) {
			return;
		}
		try {

			JSONArray dataarr = data.getJSONArray("data");
			int dataarrlen = dataarr.length();
			if (dataarrlen == 0) {
				throw new ListAreEmptyException();

			} else {
				if (dataarrlen != 0) {
					ArrayList<SpecialColumnNews> sln = new ArrayList<SpecialColumnNews>();

					for (int j = 0; j < dataarrlen; j++) {
						sln.add(new SpecialColumnNews(dataarr.getJSONObject(j),offlineData));
					}
					this.setSpecialColumnNews(sln);

				}
			}
		} catch (Exception e) {
		}

	
}
  public boolean checkValid()
  {
    return false;
  }

  public String getUserface()
  {
    return getImage();
  }

  public String getComments()
  {
    return this.comments;
  }

  public void setComments(String comments)
  {
    this.comments = comments;
  }

  public String getImage()
  {
    return this.image;
  }

  public void setImage(String image)
  {
    this.image = image;
  }
}
