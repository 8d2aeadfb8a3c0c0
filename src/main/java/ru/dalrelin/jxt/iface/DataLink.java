package ru.dalrelin.jxt.iface;

import java.util.Properties;

import ru.dalrelin.jxt.iface.data.JXTobject;
import ru.dalrelin.jxt.iface.data.JXTroot;
import ru.dalrelin.jxt.iface.data.JXTtype;
import ru.dalrelin.jxt.iface.data.Path;
import ru.dalrelin.jxt.local.Identity;
import ru.dalrelin.jxt.local.LocalFile;
import ru.dalrelin.jxt.local.LocalFileLinks;

/**
 * Связь виджета с его данными, строится при каждом ответе сервера.
 * Свойство виджета "data" - ключ ссылки на локальный файл данных (LocalFileLinks ответа),
 * иначе данные берутся из данных ответа по пути "source" (по умолчанию идентификатор виджета).
 * Свойство "type" - ключ ссылки на файл типа или имя простого типа.
 * Отсутствующий локальный файл запрашивается через окно; до его прихода связь не готова.
 */
public class DataLink
{
  public DataLink(DataProcessor owner, DataLink previous, Answer answer) throws DataLinkException
  {
    this.owner = owner;
    this.answer = answer;
    listData = new ListData(owner.getProperties());
    LocalFileLinks links = answer.getLocalFileLinks();

    String dataKey = owner.getProperty("data");
    if (dataKey != null)
    {
      identity = links == null ? null : links.get(dataKey);
      // ссылка, не пришедшая в этом ответе, остается прежней
      if (identity == null && previous != null && previous.isLocal() && dataKey.equals(previous.identity.getID()))
        identity = previous.identity;
      if (identity == null || identity.getType() != JXTroot.class)
        throw new DataLinkException("Нет ссылки на файл данных " + dataKey + " (" + owner.getID() + ")");
      listData.identity = identity;
      listData.id = identity.getID();
      listData.ver = identity.getVersion();
      localData = (JXTroot)getWindow().getLocalFile(identity, false);
    }
    else
    {
      Path path = new Path(owner.getProperty("source", owner.getID()));
      if (path.size() == 0)
        throw new DataLinkException("Не задан источник данных (" + owner.getID() + ")");
      if (answer.getData() != null)
        data = answer.getData().getObject(path);
      // данные, не пришедшие в этом ответе, остаются прежними
      if (data == null && previous != null && listData.sourceEquals(previous.listData))
        data = previous.data;
    }

    String typeKey = owner.getProperty("type");
    if (typeKey != null)
    {
      typeIdentity = links == null ? null : links.get(typeKey);
      if (typeIdentity != null && typeIdentity.getType() == JXTtype.class)
      {
        type = (JXTtype)getWindow().getLocalFile(typeIdentity, false);
        if (type != null)
          setType(previous == null ? null : previous.type);
      }
      else
        type = JXTtype.getSimpleType(typeKey);
    }
    newData = previous == null || !listData.equals(previous.listData) || getData() != previous.getData();
  }

  JXTwindow getWindow()
  {
    return owner.getParentContainer().getWindow();
  }

  /** Данные доступны (локальный файл получен) */
  public boolean ready()
  {
    return !isLocal() || localData != null;
  }

  /** Данные отличаются от данных предыдущей связи */
  public boolean newData()
  {
    return newData;
  }

  public JXTobject getData()
  {
    if (!isLocal())
      return data;
    return localData == null ? null : localData.getObject(identity.getID());
  }

  /** Динамические данные окна (данные ответа) */
  public JXTroot getDynamicData()
  {
    return answer.getData();
  }

  /** Данные виджета берутся из локального файла */
  public boolean isLocal()
  {
    return identity != null;
  }

  /**
   * Принимает локальный файл данных или типа этой связи и передает его виджету.
   * Файл другой версии не принимается, кроме обновления уже принятого файла данных.
   */
  public boolean setLocalFile(LocalFile localFile)
  {
    if (localFile.getIdentity().equals(identity) || localFile == localData)
    {
      localData = (JXTroot)localFile;
      owner.updateData(getData());
      return true;
    }
    if (localFile.getIdentity().equals(typeIdentity))
    {
      JXTtype previousType = type;
      type = (JXTtype)localFile;
      setType(previousType);
      return true;
    }
    return false;
  }

  /**
   * Свойства файла типа переходят виджету, как свойства ответа; меню типа добавляется в контекстное
   * меню виджета только при смене типа; затем тип передается виджету.
   */
  void setType(JXTtype previousType)
  {
    Properties keys = new Properties();
    type.updateWidgetProperties(keys);
    type.updateWidgetProperties(owner.getProperties());
    owner.setProperties(keys, keys.keySet());
    if (type != previousType && owner instanceof JXTMenuContainer && ((JXTMenuContainer)owner).getPopupMenu() != null)
      ((JXTMenuContainer)owner).getPopupMenu().prepare(type);
    owner.setType(typeIdentity, type);
  }

  public JXTtype getType()
  {
    return type;
  }

  DataProcessor owner;
  boolean newData;
  Answer answer;
  ListData listData;
  Identity identity, typeIdentity;
  JXTroot localData;
  JXTobject data;
  JXTtype type;
}
