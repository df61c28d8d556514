package tc.engsoft.bibleverses;

/**
 * Category record of the tag table: the id, which is the number n of the verse marker <n>, and the
 * category name per language. English KJV and NIV share en. Every name starts as "".
 */
public class ItemTag
  {
      private String zh="";
      private String cn="";
      private String en="";
      private String jp="";
      private String ko="";
      private String fr="";
      private long id;

      public ItemTag(){}

      public long getId(){
          return id;
      }
      public void setId(long id){
          this.id=id;
      }

      public String getZh(){
          return zh;
      }
      public void setZh(String zh){this.zh=zh;}

      public String getCn(){
          return cn;
      }
      public void setCn(String cn){this.cn=cn;}

      public String getEn(){
          return en;
      }
      public void setEn(String en){this.en=en;}

      public String getJp(){
          return jp;
      }
      public void setJp(String jp){this.jp=jp;}

      public String getKo(){
          return ko;
      }
      public void setKo(String ko){this.ko=ko;}

      public String getFr(){
          return fr;
      }
      public void setFr(String fr){this.fr=fr;}
  }
