# Stand-in backend handlers: projects and their screens (list, information, product, videos,
# testimonials, news, gallery, brochures) (see backend.py).
#
# When there is nothing to list, the answer is {"Value": "0"}, as the app's screens expect of the
# backend (they show "Tidak ada data" and the like); an unknown user or project gets a message.

from standin import api, file_url, find_user, pdf_bytes, write_file


def _files(params, html):
    """HTML of the seed with {files} pointing at the stand-in's /files/."""
    return html.replace("{files}", "http://%s/files" % params["_host"])


def _project(store, params):
    kode = (params.get("Project") or "").strip().upper()
    for project in store["Projects"]:
        if project["Kode"] == kode:
            return project
    return None


def _no_user(params, store):
    if find_user(store, params.get("Email")) is None:
        return {"Value": "User tidak ditemukan."}
    return None


def _newest_first(items, key):
    return sorted(items, key=lambda item: item[key], reverse=True)


def _download_link(params, item):
    """Link to the brochure file; a PDF is written from its title and lines when asked for."""
    if item["File"].endswith(".pdf"):
        write_file(item["File"], pdf_bytes(item["Judul"], item["Isi"]))
    return file_url(params, item["File"])


@api("GetListProject")
def get_list_project(params, store):
    error = _no_user(params, store)
    if error:
        return error
    return [{"Kode": p["Kode"], "NamaProject": p["NamaProject"], "Ket": p["Ket"],
             "LinkFoto": file_url(params, p["Foto"])} for p in store["Projects"]]


@api("GetProjectInformation")
def get_project_information(params, store):
    error = _no_user(params, store)
    if error:
        return error
    project = _project(store, params)
    if project is None:
        return {"Value": "Project tidak ditemukan."}
    if not project["Informasi"] and not project["InfoProduct"]:
        return {"Value": "0"}
    brochures = [d for d in store["ProjectDownloads"] if d["Project"] == project["Kode"]]
    return [{"Kode": project["Kode"],
             "NamaProject": project["NamaProject"],
             "LinkFoto": file_url(params, project["Foto"]),
             "Informasi": _files(params, project["Informasi"]),
             "InfoProduct": _files(params, project["InfoProduct"]),
             "LinkBrochure": _download_link(params, brochures[0]) if brochures else ""}]


@api("GetMasterVideo")
def get_master_video(params, store):
    error = _no_user(params, store)
    if error:
        return error
    project = _project(store, params)
    if project is None:
        return {"Value": "Project tidak ditemukan."}
    videos = [{"Nama": v["Nama"], "Ket": v["Ket"], "LinkVideo": v["LinkVideo"]}
              for v in store["ProjectVideos"] if v["Project"] == project["Kode"]]
    return videos or {"Value": "0"}


@api("GetListTestimonial")
def get_list_testimonial(params, store):
    error = _no_user(params, store)
    if error:
        return error
    shown = [{"Nama": t["Nama"], "Komentar": t["Komentar"], "TglInput": t["TglInput"]}
             for t in _newest_first(store["Testimonials"], "TglInput") if t["Tampil"]]
    return shown or {"Value": "0"}


def _news(params, store, project_code):
    news = [{"Judul": n["Judul"], "Isi": _files(params, n["Isi"]), "Tgl": n["Tgl"],
             "LinkImage": file_url(params, n["Gambar"])}
            for n in _newest_first(store["News"], "Tgl") if n["Project"] == project_code]
    return news or {"Value": "0"}


@api("GetNewsProject")
def get_news_project(params, store):
    error = _no_user(params, store)
    if error:
        return error
    project = _project(store, params)
    if project is None:
        return {"Value": "Project tidak ditemukan."}
    return _news(params, store, project["Kode"])


@api("GetListNews")
def get_list_news(params, store):
    """The general news: those not about one project."""
    error = _no_user(params, store)
    if error:
        return error
    return _news(params, store, "")


@api("GetKategoriTipe")
def get_kategori_tipe(params, store):
    error = _no_user(params, store)
    if error:
        return error
    project = _project(store, params)
    if project is None:
        return {"Value": "Project tidak ditemukan."}
    tipe = int(params.get("IDTipe") or 0)
    categories = [{"IDKategori": c["IDKategori"], "Kategori": c["Kategori"]}
                  for c in store["GalleryCategories"]
                  if c["Project"] == project["Kode"] and c["IDTipe"] == tipe]
    return categories or {"Value": "0"}


@api("GetGallery")
def get_gallery(params, store):
    error = _no_user(params, store)
    if error:
        return error
    kategori = int(params.get("IDKategori") or 0)
    images = [{"Nama": g["Nama"], "LinkDownload": file_url(params, g["Gambar"])}
              for g in store["GalleryImages"] if g["IDKategori"] == kategori]
    return images or {"Value": "0"}


@api("GetProjectDownload")
def get_project_download(params, store):
    error = _no_user(params, store)
    if error:
        return error
    project = _project(store, params)
    if project is None:
        return {"Value": "Project tidak ditemukan."}
    files = [{"Project": project["NamaProject"], "Nama": d["Nama"],
              "LinkDownload": _download_link(params, d), "Tipe": d["Tipe"]}
             for d in store["ProjectDownloads"] if d["Project"] == project["Kode"]]
    return files or {"Value": "0"}
